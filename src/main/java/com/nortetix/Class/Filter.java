/*
 * Groups station filter options: four connector level flags, an availability flag and a free-price
 * flag, all off by default, plus AppConfig.ORG_ID.
 */
package com.nortetix.Class;

import com.nortetix.Utils.AppConfig;

public class Filter {
    public ConnectoryType connectorType = new ConnectoryType();
    public Status status = new Status();
    public Price price = new Price();
    public int orgId = AppConfig.ORG_ID;

    /**
     * The inner classes are not static, so each needs a Filter instance, as the field initializers
     * above provide.
     */
    public class ConnectoryType {
        public Boolean level1 = false;
        public Boolean level2 = false;
        public Boolean level3 = false;
        public Boolean level4 = false;
    }

    public class Status {
        public Boolean available = false;
    }

    public class Price {
        public Boolean free = false;
    }
}
