package draderel.actions;

import message.MessageHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * Helpers shared by the actions.
 */
public final class ActionUtil {
    private static final int SAVE = 100;
    private static final int DISCARD = 101;
    private static final int DONT_SAVE = 103;

    private ActionUtil() {
    }

    /**
     * When the model has unsaved changes, asks whether to save them. Save saves (a failure is shown
     * and cancels), Discard goes on, Cancel or closing the dialog cancels.
     */
    public static void saveModelIfNeeded(DradeRelFrame frame) throws OperationCancelledException {
        if (frame.getModel() == null || !frame.isChanged())
            return;
        int res = JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.unsaved.askSave");
        if (res == SAVE) {
            if (!save(frame))
                throw new OperationCancelledException();
        } else if (res != DISCARD) {
            throw new OperationCancelledException();
        }
    }

    /**
     * Warns that the coming operation can't be undone and offers to save first. Returns false when
     * the operation should stop: Cancel, closing the dialog or a failed save.
     */
    public static boolean checkAndWarnSaveModel(DradeRelFrame frame) {
        int res = JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.warning.undoableOperation");
        if (res == SAVE)
            return !frame.isChanged() || save(frame);
        return res == DONT_SAVE;
    }

    /**
     * Draws the characters small, as the icon of an insert-character action.
     */
    public static Icon createImage(String chars) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            g.setFont(new Font("Dialog", Font.PLAIN, chars.length() > 1 ? 9 : 13));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(chars, Math.max(0, (16 - fm.stringWidth(chars)) / 2),
                    (16 - fm.getHeight()) / 2 + fm.getAscent());
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }

    /**
     * Saves as SaveAction does: a model changed on disk is overwritten only when the user agrees.
     */
    private static boolean save(DradeRelFrame frame) {
        if (frame.getModel().checkFilesModified()
                && JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.warning.saveExtChange") != MessageHandler.YES_OPTION)
            return false;
        try {
            frame.save();
            return true;
        } catch (IOException e) {
            JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.error.save", e);
            return false;
        }
    }
}
