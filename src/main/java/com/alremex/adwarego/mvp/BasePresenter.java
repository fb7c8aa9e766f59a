/*
 * Lifecycle contract for presenters: one start call to begin work.
 */
package com.alremex.adwarego.mvp;

public interface BasePresenter {

    void start();
}
