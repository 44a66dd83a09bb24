/*
 * Modal dialog that lets the user pick a .properties file below a base folder, shown as a lazily
 * loaded tree. The constructor builds the widgets, then baseChanged fills the tree's first level
 * from the base folder. Each expansion lists that folder's directories and .properties files, and
 * each collapse drops them again so the next expansion reads the disk afresh. The shared fields
 * current and model tie the button handler, the tree listener and the public accessors together.
 * OK stays disabled until a non-directory node is selected, and pressing it sets result 1 before
 * closing.
 */
package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import draderel.JPRManagerLauncher;

public class OpenResourcesForm extends OkCancelDialog {

  // fields *******************************************************************


  private JTextField baseDirTf;
  /**
   * Single-selection tree whose nodes carry File user objects; the root holds the base folder and
   * is hidden.
   */
  private JTree foldersTr;
  private JButton browseBt;
  private JButton goBt;
  private JButton refreshBt;
  private JButton backBt;
  private JButton okBt;
  private JButton cancelBt;

  private DefaultTreeModel model;
  /**
   * Base folder the tree is built from; setBaseFolder, the go button and browsing change it, each
   * followed by a rebuild.
   */
  private File current;


  // constructor **************************************************************


  public OpenResourcesForm(DradeRelFrame frame) {
    super(frame, getI18nText("title"), true);

    // initComponent must run first because baseChanged writes to the text field, model and tree it
    // creates.
    initComponent();

    this.current = new File("");

    baseChanged();
  }


  // visible part *************************************************************


  /** @see java.awt.Component#show() */
  public void show() {
    getRootPane().setDefaultButton(okBt);
    if (foldersTr.getSelectionPath() != null) {
      // Deferred through the event queue so the focus request happens after the window is
      // displayed.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          foldersTr.requestFocus();
        }
      });
    }
    super.show();
  }


  // part to share info with parent frame *************************************


  public File getBaseFolder() {
    return this.current;
  }

  public void setBaseFolder(File folder) {
    // Null falls back to ".", the working directory, rather than leaving the dialog without a
    // base.
    if (folder == null) {
      this.current = new File(".");
    } else {
      this.current = folder;
    }

    baseChanged();
  }

  public File getSelectedFile() {
    // Returns null when nothing is selected, otherwise the selected node's File, which may be a
    // directory.
    TreePath tp = this.foldersTr.getSelectionPath();
    if (tp == null) {
      return null;
    }

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();

    return ((File) node.getUserObject());
  }

  public void setSelectedFile(File file) {
    if (file == null) {
      return;
    }

    if (this.current == null) {
      return;
    }

    // Files outside the base folder are ignored; the test compares absolute paths as string
    // prefixes.
    if (!file.getAbsolutePath().startsWith(this.current.getAbsolutePath())) {
      return;
    }

    // The file is given without its suffix; the node sought is the same path plus ".properties".
    String rq = file.getAbsolutePath()+".properties";
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.model.getRoot();
    // Walks down level by level: a child equal to rq is selected, while a child directory that
    // prefixes the file is expanded and becomes the new level, with i reset to -1 so the next pass
    // starts at index 0. For base /a and file /a/b/x, child /a/b matches "/a/b/", then inside it
    // /a/b/x.properties is selected.
    for(int i=0; i<root.getChildCount(); i++) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode)root.getChildAt(i);
      String folder = ((File)n.getUserObject()).getAbsolutePath();
      if (folder.equals(rq)) {
        // El archivo existe
        this.foldersTr.setSelectionPath(new TreePath(n.getPath()));
      } else if (file.getAbsolutePath().startsWith(folder + File.separator)) {
        // El archivo puede ser en este directorio
        TreePath tp = new TreePath(n.getPath());
        // Expanding fires treeWillExpand, which fills this node's children before the loop reads
        // them.
        this.foldersTr.expandPath(tp);
        root = n;
        i = -1;
      }
    }
  }


  // text utilities ***********************************************************


  private static Icon getI18nIcon(String key) {
    // Icon and text keys are looked up under the "form.open." prefix of the launcher's resource
    // data.
    return JPRManagerLauncher.getResourceData().getIcon("form.open."+key);
  }

  private static String getI18nText(String key) {
    return JPRManagerLauncher.getResourceData().getText("form.open."+key);
  }


  // dialog construction ******************************************************


  private void initComponent() {

    JComponent jc;
    jc = createTopPane();
    jc.setBorder(BorderFactory.createEmptyBorder(12, 12, 5, 11));
    getContentPane().add(jc, BorderLayout.NORTH);

    jc = createCenterPane();
    // The compound border keeps the scroll pane's own border inside the outer empty margin.
    jc.setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, 12, 0, 11),
        jc.getBorder()
      )
    );
    getContentPane().add(jc);

    jc = createBottomPane();
    jc.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 6));
    getContentPane().add(jc, BorderLayout.SOUTH);

    getRootPane().setDefaultButton(okBt);

    // Manejadores de eventos
    MyEventHandler handler = new MyEventHandler();

    baseDirTf.addActionListener(handler);
    browseBt.addActionListener(handler);
    goBt.addActionListener(handler);
    refreshBt.addActionListener(handler);
    backBt.addActionListener(handler);
    okBt.addActionListener(handler);
    cancelBt.addActionListener(handler);

    // One listener loads children before expansion, unloads them after collapse and updates OK on
    // selection.
    MyTreeListener tl = new MyTreeListener();
    foldersTr.addTreeWillExpandListener(tl);
    foldersTr.addTreeExpansionListener(tl);
    foldersTr.addTreeSelectionListener(tl);
  }

  private JComponent createTopPane() {
    JPanel topP = new JPanel(new BorderLayout());

    JLabel l = new JLabel(getI18nText("baseFolder"));
    l.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
    topP.add(l, BorderLayout.WEST);

    this.baseDirTf = new JTextField(25);
    topP.add(this.baseDirTf, BorderLayout.CENTER);

    this.browseBt = new JButton(getI18nText("browse"));
    // Icon-only buttons carry tooltips and small margins to stay compact.
    this.goBt = new JButton(getI18nIcon("goBt.icon"));
    goBt.setToolTipText(getI18nText("goBt.shortDesc"));
    goBt.setMargin(new Insets(2, 2, 1, 2));
    this.refreshBt = new JButton(getI18nIcon("refreshBt.icon"));
    refreshBt.setToolTipText(getI18nText("refreshBt.shortDesc"));
    refreshBt.setMargin(new Insets(2, 2, 1, 2));
    this.backBt = new JButton(getI18nIcon("backBt.icon"));
    backBt.setToolTipText(getI18nText("backBt.shortDesc"));
    backBt.setMargin(new Insets(2, 2, 1, 2));

    Box aux = Box.createHorizontalBox();
    aux.add(Box.createHorizontalStrut(5));
    aux.add(this.browseBt);
    aux.add(Box.createHorizontalStrut(5));
    aux.add(this.goBt);
    aux.add(Box.createHorizontalStrut(5));
    aux.add(this.refreshBt);
    aux.add(Box.createHorizontalStrut(5));
    aux.add(this.backBt);

    topP.add(aux, BorderLayout.EAST);

    return topP;
  }

  private JComponent createCenterPane() {

    // Placeholder root; baseChanged replaces it with one holding the base folder.
    this.model = new DefaultTreeModel(new DefaultMutableTreeNode());

    this.foldersTr = new JTree(this.model);
    this.foldersTr.setCellRenderer(new MyTreeCellRenderer());
    // Root handles stay on so first-level folders still show expanders while the root is hidden.
    this.foldersTr.setRootVisible(false);
    this.foldersTr.setShowsRootHandles(true);
    this.foldersTr.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    DefaultTreeSelectionModel stm = new DefaultTreeSelectionModel();
    stm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    this.foldersTr.setSelectionModel(stm);

    JScrollPane sp = new JScrollPane(this.foldersTr);

    return sp;
  }

  private JComponent createBottomPane() {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    // Starts disabled; valueChanged enables it once a non-directory node is selected.
    okBt.setEnabled(false);
    cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));

    p.add(okBt);
    p.add(cancelBt);

    return p;
  }


  // tree stuff ***************************************************************


  private void baseChanged() {
    this.baseDirTf.setText(this.current.getAbsolutePath());

    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    root.setUserObject(this.current);
    fillNode(root);

    // setRoot replaces the whole tree, so nodes expanded under the old root are discarded.
    this.model.setRoot(root);
    this.foldersTr.requestFocus();
  }

  private void fillNode(DefaultMutableTreeNode node) {
    File f = (File) node.getUserObject();
    // Lists the absolute form so a relative base folder resolves against the working directory;
    // the filter keeps directories and names ending in ".properties".
    File[] content = f.getAbsoluteFile().listFiles(new FileFilter() {
      public boolean accept(File f) {
        return (f.isDirectory() || f.getName().endsWith(".properties"));
      }
    });

    // listFiles gives null when the path is not a readable directory; the null test then leaves
    // the node without children.
    for(int i = 0; content != null && i < content.length; i++) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(content[i]) {
          // Directories report themselves as non-leaf even before their children are loaded, so
          // the tree offers an expander and expanding triggers the loading.
          public boolean isLeaf() {
            if (getUserObject() instanceof File) {
              return !((File)getUserObject()).isDirectory();
            }
            return super.isLeaf();
          }
        };
        // Files refuse children, so adding a node under one would throw.
        childNode.setAllowsChildren(content[i].isDirectory());
        node.add(childNode);
    }
  }


  // inner classes ************************************************************


  class MyEventHandler
	implements ActionListener {

    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == cancelBt) {
        closeRequested();
      } else if (evt.getSource() == okBt) {
        // Result 1 records that OK was chosen before the dialog is disposed.
        setResult(1);
        dispose();
      } else if (evt.getSource() == backBt) {
        // Back restores the text field to the current base path without rebuilding, undoing typed
        // edits.
        baseDirTf.setText(current.getAbsolutePath());
      } else if (evt.getSource() == goBt) {
        // The typed path becomes the base even if it does not exist; the listing is then null and
        // the tree stays empty.
        current = new File(baseDirTf.getText());
        baseChanged();
      } else if (evt.getSource() == baseDirTf) {
        // Enter in the text field goes through goBt so both share the same branch.
        goBt.doClick();
      } else if (evt.getSource() == refreshBt) {
        // Refresh rereads the base folder from disk, collapsing every expanded node.
        baseChanged();
      } else if (evt.getSource() == browseBt) {
        final JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        // The chooser opens at the typed path, offers only directories and drops the accept-all
        // filter.
        fc.setSelectedFile(new File(baseDirTf.getText()));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
          public boolean accept(File f) {
            return f.isDirectory();
          }

          public String getDescription() {
            return JPRManagerLauncher.getResourceData().getText("action.open.filter");
          }
        });

        if (fc.showOpenDialog(OpenResourcesForm.this) == JFileChooser.APPROVE_OPTION) {
          // The base change is queued on the event thread and runs after the chooser has closed.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              current = fc.getSelectedFile();
              baseChanged();
            }
          });
        }
      }
    }

  }


  private static class MyTreeCellRenderer
  extends DefaultTreeCellRenderer {

    /**
     * Shows just the file's name instead of the File's full path string; non-File values are
     * passed through unchanged.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      Object pk = value;
      if (pk instanceof DefaultMutableTreeNode) {
        Object uo = ((DefaultMutableTreeNode)pk).getUserObject();
        if (uo instanceof File) {
          pk = ((File)((DefaultMutableTreeNode)pk).getUserObject()).getName();
        }
      }

      return super.getTreeCellRendererComponent(tree, pk, sel, expanded, leaf, row, hasFocus);
    }

  }


  private class MyTreeListener
  implements TreeWillExpandListener, TreeExpansionListener, TreeSelectionListener {

    public void valueChanged(TreeSelectionEvent e) {
      TreePath tp = foldersTr.getSelectionPath();
      if (tp != null) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
        File f = (File)node.getUserObject();
        // Given the listing filter, a non-directory is a .properties file, the only kind OK
        // accepts.
        okBt.setEnabled(!f.isDirectory());
      } else {
        okBt.setEnabled(false);
      }
    }


    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
    }

    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
      // Children are read just before expansion, so they reflect the folder at that moment.
      fillNode((DefaultMutableTreeNode)event.getPath().getLastPathComponent());
    }


    public void treeCollapsed(TreeExpansionEvent event) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
      // Emptying the node on collapse and notifying the model keeps the next expansion from adding
      // duplicates and lets it see disk changes.
      node.removeAllChildren();
      model.nodeStructureChanged(node);
    }

    public void treeExpanded(TreeExpansionEvent event) {
    }

  }

}
