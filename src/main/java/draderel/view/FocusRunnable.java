/*
 * Captures two coordinates at construction and, when run, hands them to the owner frame's
 * focusedInternal through the renderer thread.
 */
package draderel.view;

class FocusRunnable
implements Runnable {

  private final int x;
  private final int y;
  private final DradeRelFrame.FocusRendererThread thread;


  FocusRunnable(DradeRelFrame.FocusRendererThread thread, int x, int y) {
    this.thread = thread;
    this.x = x;
    this.y = y;
  }


  public void run() {
    this.thread.owner.focusedInternal(this.x, this.y);
  }

}
