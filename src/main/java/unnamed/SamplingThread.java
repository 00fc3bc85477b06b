package unnamed;

import main.MainMidlet;

/**
 * Runnable that runs while AppSettings.sampling is true. Every 100 ms it advances the generator, adds a
 * point every updateInterval ticks, and repaints whichever demo screen is showing.
 */
public final class SamplingThread implements Runnable
{
    private WaveGenerator generator;
    private Thread thread;

    private int tickCount = 0;

    public SamplingThread()
    {
        this.generator = new WaveGenerator();

        // The list is seeded with two points, so it holds a current and a next point before the
        // first tick.
        AppSettings.heightPoints.addElement (this.generator.getCurrentPoint());
        AppSettings.heightPoints.addElement(this.generator.getNextPoint());
    }

    public final void stop()
    {
        if(this.thread != null) {
            // Clearing the loop flag ends run() after its current sleep and iteration.
            AppSettings.sampling = false;
            this.thread = null;
        }
    }

    public final void start()
    {
        if(this.thread == null) {
            this.thread = new Thread(this);
            AppSettings.sampling = true;
            this.thread.start();
        }
    }

    public final void run()
    {
        // A loop that was stopped ends even when another start has set the flag again.
        while( AppSettings.sampling && this.thread == Thread.currentThread() ) {
            try {
                generator.advance();
                tickCount++;

                // With updateInterval 5, points are added on ticks 5, 10, 15 and so on. The
                // interval must be nonzero; SettingsForm keeps it at 1 or more.
                if(tickCount % AppSettings.updateInterval == 0) AppSettings.heightPoints.addElement(this.generator.getNextPoint());

                if(MainMidlet.realTrailDemo.isShown()) MainMidlet.realTrailDemo.repaint();
                else if(MainMidlet.trailDemo.isShown()) MainMidlet.trailDemo.repaint();
                else if(MainMidlet.heightDemo.isShown()) MainMidlet.heightDemo.repaint();

                // sleep 100 milli
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
