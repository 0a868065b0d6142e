package frc.emul.api.ui;

public interface IDisplay {

    void addLine(float x1, float y1, float x2, float y2, int alpha);

    void addPoint(float x, float y, int a);


    void frameCompleted();

    /**
     * Advances the display by the given number of emulated cycles.
     */
    boolean tick(int nCycles);


    void clearContent();


    void addDisplayListener(IDisplayListener displayListener);


    void removeDisplayListener(IDisplayListener listener);


    void removeLastPoint();


    int getPointsCount();

    int getLinesCount();

}
