/*
 * Callback that receives the entered password string when input completes.
 */
package com.alremex.adwarego.widget.password;

public interface OnPasswordInputFinish {
    public void inputFinish(String pwd);
}
