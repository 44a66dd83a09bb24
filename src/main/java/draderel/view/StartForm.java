package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import draderel.JPRManagerLauncher;

/**
 * Dialog de demarrage. Permet de choisir l'action devant etre effectuee au demarrage.
 */
public class StartForm extends JDialog
{
	/**
	 * Constante representant l'option numero 1 : ne rien faire.
	 */
	public static final int DO_NOTHING = 0;


	/**
	 * Constante representant l'option numero 2 : ouvrir un resource bundle.
	 */
	public static final int OPEN = 1;


	/**
	 * Constante representant l'option numero 3 : creer un nouveau resource bundle a partir de fichiers.
	 */
	public static final int NEW = 2;


	/**
	 * Constante representant l'option numero 4 : ouvrir le dernier resource bundle ouvert.
	 */
	public static final int LAST = 3;


	private JRadioButton lastRb;
	private JRadioButton openRb;
	private JRadioButton newRb;
	private JRadioButton closeRb;
	private JCheckBox againCk;
	private JButton startBt;


	public StartForm(DradeRelFrame frame)
	{
		// Modal, so the caller is blocked until closeRequested disposes the dialog, then reads
		// getSelectedOption and isShowAgain.
		super(frame, JPRManagerLauncher.getResourceData().getText("form.welcome.title"), true);
		initComponent();
	}


	/**
	 * Pour indiquer le journal des resource bundles est vide ou non.
	 */
	public void setLastOptionEnabled(boolean enabled)
	{
		// Called with false when the log of resource bundles is empty; LAST is then greyed out but
		// would still be the selected default.
		lastRb.setEnabled(enabled);
		if(!enabled)
		{
			// Moves the selection to OPEN so that getSelectedOption never returns LAST for a
			// disabled button. Enabling again does not reselect LAST.
			openRb.setSelected(true);
		}
	}


	/**
	 * Indique s'il faut afficher de nouveau le dialog au prochain demarrage.
	 */
	public boolean isShowAgain()
	{
		// The checkbox is worded as "do not show again", so a ticked box returns false here.
		return !againCk.isSelected();
	}


	/**
	 * Retourne le type de l'option selectionnee.
	 * Les valeurs possibles sont : DO_NOTHING, OPEN, NEW et LAST.
	 */
	public int getSelectedOption()
	{
		// Returns DO_NOTHING when the "nothing" button is selected, and also when no button is
		// selected.
		if(openRb.isSelected())
		{
			return OPEN;
		}
		else if(newRb.isSelected())
		{
			return NEW;
		}
		else if(lastRb.isSelected())
		{
			return LAST;
		}
		return DO_NOTHING;
	}


	/**
	 * Construit le dialog de demarrage.
	 */
	private void initComponent()
	{
		// Closing the window must go through MyEventHandler.windowClosing, which selects "do
		// nothing" before disposing. Otherwise the preselected LAST option would survive a close.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Escape acts like closing the window: it forces DO_NOTHING before disposing.
				closeRb.setSelected(true);
				closeRequested();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);


		getContentPane().add(createCenterPane(), BorderLayout.CENTER);
		getContentPane().add(createButtonPane(), BorderLayout.SOUTH);

		MyEventHandler evtHandler = new MyEventHandler(this);
		startBt.addActionListener(evtHandler);
		addWindowListener(evtHandler);
		// Enter triggers the start button with the current selection.
		getRootPane().setDefaultButton(startBt);
	}


	/**
	 * Ferme le dialog en conservant l'option selectionnee.
	 */
	private void closeRequested()
	{
		// Only disposes. The radio buttons keep their state, so the selection can still be read
		// after the modal call returns.
		dispose();
	}


	private Component createCenterPane()
	{
		Box pn;
		ButtonGroup grp;


		pn = Box.createVerticalBox();
		pn.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.welcome.select")));
		pn.add(Box.createVerticalStrut(6));

		lastRb = new JRadioButton(JPRManagerLauncher.getResourceData().getText("form.welcome.last"));
		// The 12 pixel left inset indents each radio button under the label while keeping its own
		// border.
		lastRb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0),
				lastRb.getBorder()));
		openRb = new JRadioButton(JPRManagerLauncher.getResourceData().getText("form.welcome.open"));
		openRb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0),
				openRb.getBorder()));
		newRb = new JRadioButton(JPRManagerLauncher.getResourceData().getText("form.welcome.create"));
		newRb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0),
				newRb.getBorder()));
		closeRb = new JRadioButton(JPRManagerLauncher.getResourceData().getText("form.welcome.nothing"));
		closeRb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0),
				closeRb.getBorder()));
		pn.add(lastRb);
		pn.add(openRb);
		pn.add(newRb);
		pn.add(closeRb);
		pn.add(Box.createVerticalStrut(12));
		againCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.welcome.notAgain"));
		pn.add(againCk);

		pn.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));

		grp = new ButtonGroup();
		grp.add(lastRb);
		grp.add(openRb);
		grp.add(newRb);
		grp.add(closeRb);
		// LAST is the default choice; setLastOptionEnabled(false) replaces it with OPEN.
		grp.setSelected(lastRb.getModel(), true);
		return pn;
	}


	private Component createButtonPane()
	{
		JPanel pn;


		pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		startBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.welcome.start"));
		pn.add(startBt);
		pn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
		return pn;
	}


	/**
	 * Classe representant le gestionnaire ecouteur d'evenements pour le dialog de demarrage :
	 * bouton "Demarrer" et fermeture de la fenetre.
	 */
	private static class MyEventHandler extends WindowAdapter implements ActionListener
	{
		private final StartForm startForm;


		/**
		 * @param startForm la fenetre a controler
		 */
		private MyEventHandler(StartForm startForm)
		{
			this.startForm = startForm;
		}


		/**
		 * Gere la fermeture de la fenetre : selectionne l'option "Ne rien faire" puis ferme le dialog.
		 * @param evt un evt de fenetre.
		 */
		public void windowClosing(WindowEvent evt)
		{
			startForm.closeRb.setSelected(true);
			startForm.closeRequested();
		}


		/**
		 * @see ActionListener#actionPerformed
		 */
		public void actionPerformed(ActionEvent evt)
		{
			// The start button keeps whatever option is currently selected.
			startForm.closeRequested();
		}
	}
}
