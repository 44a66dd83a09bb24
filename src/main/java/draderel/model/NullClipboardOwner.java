package draderel.model;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

/** A clipboard owner that does nothing when it loses the ownership. */
public class NullClipboardOwner implements ClipboardOwner {

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

}
