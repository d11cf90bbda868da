/*
 * Runs DiskCleaner.processWork on its thread; that loop has no exit, so run ends only if it
 * throws.
 */
package JPRT.driver;

class DiskCleanerRunnable implements Runnable{
    private final DiskCleaner diskCleaner;

    public DiskCleanerRunnable(DiskCleaner diskCleaner){
        this.diskCleaner = diskCleaner;
    }

    public void run(){diskCleaner.processWork();}
}
