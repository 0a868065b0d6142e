package frc.emul.psg.dev.ui;

import java.awt.Color;

/**
 * Protocol for PSG's channels display.
 */
public interface IChannelAccessor
{
    /**
     * Samples processor whose history indices and lock govern reading the arrays returned below.
     */
    public SamplesProcessor getProcessor();

    public boolean paintAverage();                      // do paint the average data (accu) or nothing at all

    public boolean paintMaximum();                      // do paint the max. data (max) or nothing at all


    public Color getColorAverage();                     // returns the channel color for average data

    public Color getColorMaximum();                     // returns the channel color max. data


    /**
     * The average and maximum arrays for one channel are indexed by the same ring-buffer
     * positions.
     */
    public int[]   getSamplesAverage();	                // return the channel-related sample list (average value) 

    public int[]   getSamplesMaximum();	                // return the channel-related sample list (maximum value)
}
