/*
 * Prints the current view's keys table after the user picks a printer, paper size, orientation,
 * margins, layout and content in a PrintForm. go returns early when no print service exists or
 * when the form is not confirmed with OK. Otherwise it builds a print attribute set and a
 * PageFormat from the form, picks a table-layout or list-layout Print, and runs the PrinterJob
 * while a ProgressForm shows page progress. The progress form's cancel button cancels the job,
 * which ends printing with PrinterAbortException and a warning message.
 */
package draderel.actions;

import gui.ProgressForm;
import gui.OkCancelDialog;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import draderel.JPRManagerLauncher;
import draderel.print.ListLayoutPrint;
import draderel.print.Print;
import draderel.print.TableLayoutPrint;
import draderel.view.DradeRelFrame;
import draderel.view.PrintForm;

public class PrintAction extends DradeRelAction{
    public static final String ID = "action.print";
    /**
     * Assigned in go just before printing starts. The anonymous Print subclasses read this field
     * as each page is printed, so it must be set before pj.print is called.
     */
    private ProgressForm pform;
    public PrintAction(DradeRelFrame frame){
        super(ID, frame);
	}

    /**
     * Pomocna metoda vracajuca rezource
     * 
     * @param suffix retazec ktory sa prida za "action.print."
     * 
     * @return spravny resource
     */
    private static String getText(String suffix){
        // For example, getText("progress.title") looks up the key "action.print.progress.title".
        return JPRManagerLauncher.getResourceData().getText("action.print." + suffix);
    }
	
    protected Runnable go() throws Throwable{
        // The selection is taken before the print form opens, and these are the rows used if the
        // user chooses to print only selected rows.
        final int[] selectedRows = ((DradeRelFrame)getFunctionHolder()).getCurrentView().keysTb.getSelectedRows();
        
        PrintForm configForm = new PrintForm((DradeRelFrame)getFunctionHolder());
        // Printing only the selected rows is offered only when at least one row is selected.
        configForm.setContentSelectionEnabled(selectedRows != null && selectedRows.length > 0);
        PrintService printServices[] = PrinterJob.lookupPrintServices();
        if(printServices.length == 0){
            JPRManagerLauncher.getMessageHandler().showMessage(
                 (DradeRelFrame)getFunctionHolder(), "mess.error.noprinters");
            return null;
        }
        configForm.setPrintServices(printServices);
        //Ukazeme formular vycentrovany podla okna frame.
        configForm.pack();
        configForm.setLocationRelativeTo((DradeRelFrame)getFunctionHolder());
        // Any result other than OK counts as cancel.
        if(configForm.showNowOrLater() != OkCancelDialog.OK){
            //nejaky cancel
            return null;
        }
            
        //Nastavime si tlacovu sluzbu
        PrintService ps = configForm.getSelectedPrintService();
        //nastavime orientaciu a velkost papiera
        MediaSizeName pageSize = configForm.getSelectedPageSize();
        int pageLayout = configForm.getSelectedPageLayout();
       
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        //nastavime taky paper
        aset.add(pageLayout==PrintForm.LANDSCAPE?
             OrientationRequested.LANDSCAPE:OrientationRequested.PORTRAIT);
        aset.add(pageSize);
        final PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPrintService(ps);
        // Orientation is set on the PageFormat as well as in the attribute set, because the
        // PageFormat is what the Print class receives through init.
        PageFormat pageFormat = new PageFormat();
        pageFormat.setOrientation(pageLayout==PrintForm.LANDSCAPE?
            PageFormat.LANDSCAPE:PageFormat.PORTRAIT);
        Paper p = new Paper();
        MediaSize m = MediaSize.getMediaSizeForName(pageSize);
        // Paper works in units of 1/72 inch, so the inch sizes from MediaSize are multiplied by
        // 72; A4, about 8.27 x 11.69 inches, gives about 595 x 842 units.
        p.setSize(
            72F*(m.getX(Size2DSyntax.INCH)),
            72F*(m.getY(Size2DSyntax.INCH))
        );
        // The margins are multiplied by 72 like the paper size, so they are taken as inches; 1
        // inch on every side of A4 gives x = y = 72, w ≈ 451 and h ≈ 698.
        double 	x,y,w,h;
        y = configForm.getTopMargin() * 72F;
        x = configForm.getLeftMargin() * 72F;
        w = p.getWidth() -
        	(configForm.getLeftMargin() + configForm.getRightMargin()) * 72F;
        h = p.getHeight() -
        	(configForm.getTopMargin() + configForm.getBottomMargin()) * 72F;
        p.setImageableArea(x, y, w, h);
		pageFormat.setPaper(p);
		//vypise sa ako progress
		final MessageFormat messageFormat = new MessageFormat(
		    getText("progress.message"), JPRManagerLauncher.getLocale()
		);
        final Print printClass;
		//table layout
		if(configForm.getSelectedContentLayout() == PrintForm.TABLE_LAYOUT)
		{
		    // printingPage is overridden to report progress: it moves the progress bar to the page
		    // index and formats the progress message with that index and the total page count.
		    printClass = new TableLayoutPrint((DradeRelFrame)getFunctionHolder()){
                protected void printingPage(int pageIndex){
                    pform.setValue(pageIndex);
                    pform.setMessage(
                        messageFormat.format(
                            new Object[]{
                                new Integer(pageIndex),
                                new Integer(getNumberOfPages())
                            }
                        )
                    );
                }
            };
		    // setSelectedRows is called only when the user chose selected rows, and then only the
		    // rows captured at the start are printed.
		    if(configForm.getSelectedContent() == PrintForm.SELECTED_ROWS)
		        ((TableLayoutPrint)printClass).setSelectedRows(selectedRows);

		}
		else
		{ //Nejaky zoznam kluc hodnot
		    printClass = new ListLayoutPrint((DradeRelFrame)getFunctionHolder()){
                protected void printingPage(int pageIndex){
                    pform.setValue(pageIndex);
                    pform.setMessage(
                        messageFormat.format(
                            new Object[]{
                                new Integer(pageIndex),
                                new Integer(getNumberOfPages())
                            }
                        )
                    );
                }
            };
            if(configForm.getSelectedContent() == PrintForm.SELECTED_ROWS)
                    ((ListLayoutPrint)printClass).setSelectedRows(selectedRows);
		}
		//vytvori progress formular pri tlacenu
		pform = new ProgressForm((DradeRelFrame)getFunctionHolder(), getText("progress.title")){
		    // Pressing cancel cancels the printer job, which makes pj.print end with the
		    // PrinterAbortException handled below.
		    protected void cancelPressed() {
		        pj.cancel();
		    }
		};
        pform.setMessage(getText("progress.init"));
        pform.pack();
        pform.setLocationRelativeTo((DradeRelFrame)getFunctionHolder());
        pform.showLater();

		try{
		    pform.startTime();
		    // init receives the page format before getNumberOfPages is read, so the progress range
		    // uses the page count for this page format.
		    printClass.init(pageFormat);
		    pj.setPageable(printClass);
		    pform.setBoundaries(0, printClass.getNumberOfPages());
		    pj.print(aset);
		    // stopTime runs only when printing finishes normally; on an abort or any other
		    // exception, the finally block still disposes of the progress form.
		    pform.stopTime();
		}
		catch(PrinterAbortException ex){
		    // A cancelled job ends with a warning instead of an error, while other exceptions from
		    // printing leave go through its throws clause.
		    JPRManagerLauncher.getMessageHandler().showMessage(
				(DradeRelFrame)getFunctionHolder(), "mess.warning.cancel");
		}
		finally{
		    pform.disposeLater();
		}
		return null;
	}
}
