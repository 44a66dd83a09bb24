/*
 * Label whose tooltip reports JVM memory, recomputed on each request as used, allocated and
 * maximum heap in megabytes.
 */
package draderel.view;

import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.JLabel;

import draderel.JPRManagerLauncher;

class MemoryUsageLabel
extends JLabel {

  private final DradeRelFrame frame;


  MemoryUsageLabel(DradeRelFrame frame, Icon icon) {
    super(icon);
    this.frame = frame;
  }


  public String getToolTipText(MouseEvent e) {
    Runtime rt = Runtime.getRuntime();
    NumberFormat nf = DecimalFormat.getInstance(JPRManagerLauncher.getLocale());
    nf.setMaximumFractionDigits(2);
    long max = rt.maxMemory();
    long free = rt.freeMemory();
    long total = rt.totalMemory();
    // Used is total minus free; for example 64 MB total with 16 MB free gives 48 MB, formatted in
    // the launcher's locale with at most two decimals.
    String aux = nf.format((total - free) / (1024f * 1024f)) + " MB";
    aux += " / " + nf.format(total / (1024f * 1024f)) + " MB ";
    aux += " / " + nf.format(max / (1024f * 1024f)) + " MB ";
    return aux;
  }

}
