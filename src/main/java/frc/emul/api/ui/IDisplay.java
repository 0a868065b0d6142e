/*
 * Declares a vector display fed lines and points with a brightness, told when a frame completes
 * and advanced by cycle ticks, with listeners and counts.
 */
package frc.emul.api.ui;

public interface IDisplay {

    void addLine(float x0, float y0, float x1, float y1, int brightness);

    void addPoint(float x, float y, int brightness);


    void frameCompleted();

    boolean tick(int nCycles);


    void clearContent();


    void addDisplayListener(IDisplayListener displayListener);


    void removeDisplayListener(IDisplayListener listener);


    void removeLastPoint();


    int getPointsCount();

    int getLinesCount();

}
