/*
 * Payment request with a save-card flag, type, amount, setup id and address.
 */
package com.nortetix.Class;

public class WorldPayRequest {
    public boolean canSaveCard = false;
    public String type = "";
    public Double amount = 0.00;
    public String transactionSetupID = "";
    public Address address = new Address();
}
