package draderel.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A transferable that can be used to transfer a grid of strings.
 */
public class StringGridTransferable implements Transferable {
  
  /**
   * Rows may have different lengths, and cells may be null.
   */
  private String[][] data;
  
  
  /**
   * Creates a new instance of StringGridTransferable with the specified data.
   * @param data the data to be transferred.
   */
  public StringGridTransferable(String[][] data) {
    // Only the outer array is copied; the row arrays are shared with the caller.
    this.data  = data.clone();
  }
  
  
  /**
   * Returns the data to transfer.
   * @param  flavor the flavor to return the data as.
   * @return the data as tab separated text or as a grid of strings.
   * @exception UnsupportedFlavorException the flavor isn't supported.
   * @exception IOException an exception occured while transferring.
   */
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    // Cells are joined by tabs and rows by newlines, with no trailing newline. Null cells become
    // empty text. For example, {{"a", null}, {"b"}} gives "a\t\nb".
    if (flavor.isFlavorTextType()) {
      StringBuffer text = new StringBuffer();
      for (int r = 0; r < data.length; r++) {
        for (int c = 0; c < data[r].length - 1; c++) {
          String str = data[r][c];
          if (str != null)  {
            text.append(str);
          }
          text.append("\t");
        }
        if (data[r].length > 0) {
          String last = data[r][data[r].length - 1];
          if (last != null) {
            text.append(last);
          }
        }
        if (r < data.length - 1) {
          text.append("\n");
        }
      }
      return (text.toString());
    } else if (flavor instanceof StringGridDataFlavor) {
      return (data);
    } else {
      throw (new UnsupportedFlavorException(flavor));
    }
  }
  
  
  /**
   * Returns the flavors in which the data can be transferred. The first array element is the preferred data flavor.
   * @return the data flavors supported.
   */
  public DataFlavor[] getTransferDataFlavors() {
    // Plain text comes first, so targets that accept only text get the tab-separated form.
    DataFlavor[] flavors = {DataFlavor.stringFlavor, StringGridDataFlavor.STRING_GRID_DF};
    return (flavors);
  }
  
  
  /**
   * Returns whether or not the specified data flavor is supported for this object.
   * @param df the DataFlavor to test
   * @return A boolean wich is true if DF is supported, and false if DF is not supported.
   */
  public boolean isDataFlavorSupported(DataFlavor df) {
    return (df.isFlavorTextType() || df instanceof StringGridDataFlavor);
  }
  
}
