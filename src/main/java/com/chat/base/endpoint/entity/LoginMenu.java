package com.chat.base.endpoint.entity;

/**
 * What a module offers under "login_menus": an action to run once the user is in, such as opening
 * the home screen.
 */
public class LoginMenu {
    public final IMenuClick iMenuClick;

    public LoginMenu(IMenuClick iMenuClick) {
        this.iMenuClick = iMenuClick;
    }

    public interface IMenuClick {
        /**
         * Takes no arguments, so the implementation must capture anything it needs.
         */
        void onClick();
    }
}
