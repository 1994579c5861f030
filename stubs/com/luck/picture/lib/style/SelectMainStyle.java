// Stand-in for PictureSelector (com.luck.picture.lib): the look of the picker's main page (no page is drawn here).
package com.luck.picture.lib.style;

public class SelectMainStyle {
    private boolean darkStatusBarBlack;

    public boolean isDarkStatusBarBlack() {
        return darkStatusBarBlack;
    }

    public void setDarkStatusBarBlack(boolean darkStatusBarBlack) {
        this.darkStatusBarBlack = darkStatusBarBlack;
    }
}
