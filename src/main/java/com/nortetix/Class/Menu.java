/*
 * One menu entry pairing an int image reference with a title.
 */
package com.nortetix.Class;

public class Menu {
    public String title;
    public int image;

    public Menu(int image, String title) {
        this.image = image;
        this.title = title;
    }
}
