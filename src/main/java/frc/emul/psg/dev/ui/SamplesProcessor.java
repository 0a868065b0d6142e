package frc.emul.psg.dev.ui;

import frc.emul.psg.dev.AbstractSamplesProcessor;

public class SamplesProcessor extends AbstractSamplesProcessor
{
    // ================================================================================================================ 
    // Constants
    
    /** Default size of our history lists. */
    public  static final int DEFAULT_HISTORY_SIZE = 300;
    
    
    // ================================================================================================================ 
    // Fields
    
    /** Sample list for data of mixing channel */
    protected int[] listABC;
    
    /** Sample list for data of channel A */
    protected int[] listA;
    
    /** Sample list for data of channel B */
    protected int[] listB;
    
    /** Sample list for data of channel C */
    protected int[] listC;
    
    /** Maximum sample list for data of mixing channel */
    protected int[] lMaxABC;
    
    /** Maximum sample list for data of channel A */
    protected int[] lMaxA;
    
    /** Maximum sample list for data of channel B */
    protected int[] lMaxB;
    
    /** Maximum sample list for data of channel C */
    protected int[] lMaxC;
    
    /** Position in history */
    protected int writeIdx;
    
    /** Is the history full ? */
    protected boolean full;
    
    
    // ================================================================================================================ 
    // Constructors

    /** Sample processors constructor */
    public SamplesProcessor()
    {
        // Constructor argument goes to the base class, whose meaning is defined there.
        super(400);
        setHistorySize(DEFAULT_HISTORY_SIZE);
    }

    /** Sample processors constructor */
    public SamplesProcessor(final int historySize)
    { setHistorySize(Math.max(2, historySize)); }
    
    
    // ================================================================================================================ 
    // Operations 

    /** Reset all data */
    public void reset()
    { setHistorySize(getHistorySize()); }
    
    // --- Resize our history buffers ---
    
    /** Returns the size of our history buffers */
    public int getHistorySize()
    { return listA==null ? 0 : listA.length; }

    /** Resize our history buffers */
    public synchronized void setHistorySize(final int size)
    {
        // Arrays are reallocated only on a size change; otherwise the old data stays but is
        // ignored once writeIdx and full are cleared.
        if (getHistorySize() != size)
        {
            listABC = new int[size];
            listA = new int[size];
            listB = new int[size];
            listC = new int[size];
            
            lMaxABC = new int[size];
            lMaxA = new int[size];
            lMaxB = new int[size];
            lMaxC = new int[size];
        }
        
        writeIdx = 0;
        full = false;
    }

    // --- Mute ---
    
    /** Is the processor ignoring all samples ? */
    private boolean mute;
    
    /** Is the processor ignoring all samples ? */
    public final boolean isMute()
    { return mute; }
    
    /** Set if the processor should ignore all samples */
    public final void setMute(final boolean mute)
    {
        if (mute != this.mute)
        {
            this.mute = mute;
            // Muting clears the history so unmuting starts fresh rather than showing stale
            // samples.
            if (mute)
                reset();
        }
    }

    
    /** Stores the current sample values into the history lists. */
    protected synchronized void processData()
    {
        // All eight arrays share the write index, so one slot holds one moment's sample across
        // channels.
        int w = writeIdx;
        
        // Maximum values
        lMaxABC[w] = maxABC;
        lMaxA[w] = maxA;
        lMaxB[w] = maxB;
        lMaxC[w] = maxC;
        

        // Average values
        listABC[w] = accuABC;
        listA[w] = accuA;
        listB[w] = accuB;
        listC[w++] = accuC;
        
        // Wrap around when the end of the history is reached
        if (w >= listA.length)
        {
            // Once set, full stays true until the next reset, and drawing then covers the whole
            // ring.
            full = true;
            writeIdx = 0;
        }
        else
            writeIdx = w;
    }
}
