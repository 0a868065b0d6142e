/*
 * Base accessor holding the shared processor and the two curve colors. Subclasses supply only the
 * average and maximum sample arrays, and both curves are painted unless paintAverage or
 * paintMaximum is overridden.
 */
package frc.emul.psg.dev.ui;

import java.awt.Color;

public abstract class AbstractChannelAccessor implements IChannelAccessor
{
    private final SamplesProcessor proc; // The processor from which get sample data
    
    private final Color colAvg, colMax;

    public AbstractChannelAccessor(SamplesProcessor proc, Color colAvg, Color colMax)
    { this.colAvg = colAvg;  this.colMax = colMax;  this.proc = proc; }

    /**
     * Returns the channel-related samples processor.
     */
    public SamplesProcessor getProcessor()
    { return proc; }

    public Color getColorAverage()
    { return colAvg; }

    public Color getColorMaximum()
    { return colMax; }

    public boolean paintAverage()
    { return true; }

    public boolean paintMaximum()
    { return true; }
}
