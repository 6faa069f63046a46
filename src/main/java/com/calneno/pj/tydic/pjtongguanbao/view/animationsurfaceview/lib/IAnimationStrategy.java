/*
 * Animation contract: start, step with compute, check doing, cancel, and read the current X and Y.
 */
package com.calneno.pj.tydic.pjtongguanbao.view.animationsurfaceview.lib;

public interface IAnimationStrategy {
    void start();
    boolean doing();
    void compute();
    void cancel();
    double getX();
    double getY();
}
