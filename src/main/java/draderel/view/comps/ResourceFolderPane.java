/*
 * Shows a lazily loaded file-system tree of directories and .properties files, and lets the user
 * open, create or merge resource files from it. The tree model is in one of two forms. It either
 * lists every file-system root under a hidden root, or, once a folder is set as base, holds an
 * UpToParentNode for the parent directory followed by the base folder itself. MyTreeListener fills
 * a directory's children just before it expands and drops them on collapse, so each expansion
 * reads the disk again. Double-clicks and a popup menu built on each trigger lead to setAsRoot,
 * forceFileVisible and fastOpenFile, which pass file work to the frame's registered actions on the
 * event thread.
 */
package draderel.view.comps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import gui.TreeNodeDescriptionManager;
import draderel.actions.MergeAction;
import draderel.actions.NewAction;
import draderel.actions.OpenAction;
import draderel.actions.DradeRelAction;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;

public class ResourceFolderPane extends JPanel {

  /**
   * Source of the registered actions, the visible locales and the currently open model.
   */
  private DradeRelFrame frame;
  JTree tree;

  /**
   * Replaced as a whole by createDefaultModel and setBaseFolder, so the tree must be given each
   * new instance through setModel.
   */
  private DefaultTreeModel model;
  /**
   * Cached composite of a folder icon and the back arrow, built on first use by getBackImage.
   */
  private Image backImage;

  public ResourceFolderPane(DradeRelFrame frame) {
    super( new BorderLayout() );
    this.frame = frame;
    initComponent();
  }

  /**
   * Returns null while the default roots model is shown, because the first child there is a
   * FileSystemRootNode rather than an UpToParentNode.
   */
  public File getBaseFolder() {
    /*
     * the dummy root is the parent of the edited node and the first child is
     * the UpToParentNode
     */

    DefaultMutableTreeNode firstChild =
      ( DefaultMutableTreeNode ) ( ( DefaultMutableTreeNode ) model.getRoot() ).getFirstChild();
    File file = null;
    if ( firstChild instanceof UpToParentNode ) {
      file =
        ( File ) ( ( DefaultMutableTreeNode )
          ( ( DefaultMutableTreeNode ) model.getRoot() )
            .getChildAfter( firstChild ) ).getUserObject();
    }

    return file;
  }

  /**
   * A folder without a parent, such as a file-system root, cannot get an up-link, so it falls back
   * to the full roots model. Otherwise the hidden root gets two rows: row 0 is the up-link to the
   * parent and row 1 is the folder. expandRow(1) opens the folder, which triggers the lazy fill.
   */
  public void setBaseFolder(File file) {

    DefaultMutableTreeNode node=new DefaultMutableTreeNode(file);
    fillNode(node);

    if ( ((File)node.getUserObject()).getParentFile()==null ) {
      createDefaultModel();
      tree.setModel(model);
    } else {
      DefaultMutableTreeNode tmpRoot=new DefaultMutableTreeNode();
      tmpRoot.add( new UpToParentNode( ((File)node.getUserObject()).getParentFile() ) );
      tmpRoot.add( new MyTreeNode( ((File)node.getUserObject()) ) );
      model=new DefaultTreeModel( tmpRoot );
      tree.setModel(model);
      tree.expandRow(1);
    }
  }

  /**
   * Collects the file and its ancestors up to, but not including, the current base folder. It then
   * walks down from the outermost entry, expanding each match. If the chain reaches the
   * file-system root without meeting the base folder, the file lies outside it, and the default
   * roots model is restored so the walk starts at the file's drive root.
   */
  public void forceFileVisible(File file) {
    /*
     * the dummy root is the parent of the edited node and the first child is
     * the UpToParentNode
     */

    DefaultMutableTreeNode firstChild =
      ( DefaultMutableTreeNode ) ( ( DefaultMutableTreeNode ) model.getRoot() ).getFirstChild();
    File baseFile = null;
    if ( firstChild instanceof UpToParentNode ) {
      baseFile =
        ( File ) ( ( DefaultMutableTreeNode )
          ( ( DefaultMutableTreeNode ) model.getRoot() )
            .getChildAfter( firstChild ) ).getUserObject();
    }

    ArrayList<File> lst=new ArrayList<File>();
    File tmp=file;
    while ( tmp!=null && !tmp.equals( baseFile ) ) {
      lst.add(tmp);
      tmp=tmp.getParentFile();
    }

    // Example: base /a and file /a/b/x.properties give lst [x.properties, /a/b, /a] once the base
    // is appended. File /c/y.properties gives [/c/y.properties, /c, /], and tmp ends null, so the
    // roots model is used.
    if ( tmp==null && baseFile!=null ) {
      createDefaultModel();
      tree.setModel(model);
    } else {
      if ( baseFile!=null ) {
        lst.add(baseFile);
      }
    }

    DefaultMutableTreeNode node = ( DefaultMutableTreeNode) model.getRoot();
    // Stops at the first entry not found among the current node's children; the deepest node
    // reached is still selected and scrolled into view.
    for ( int i=lst.size()-1; i>=0; i-- ) {
      int idx = findNode( node, lst.get(i) );
      if (idx==-1) {
        break;
      } else {
        // expandPath fires treeWillExpand, which fills this node's children; without it the next
        // findNode call would see no children and stop the walk.
        node = ( DefaultMutableTreeNode) node.getChildAt(idx);

        // lazy expansion
        tree.expandPath( new TreePath(node.getPath()) );
      }
    }

    TreePath treePath = new TreePath( node.getPath() );
    tree.setSelectionPath( treePath ) ;
    tree.scrollPathToVisible( treePath );
  }

  /**
   * Linear scan that returns the index of the first child whose File equals the given one, or -1.
   * File equality compares path names, not the disk entries they name.
   */
  private int findNode( DefaultMutableTreeNode node, File file ) {

    int index = -1;

    for (int i=0; i<node.getChildCount(); i++) {
      if ( (( DefaultMutableTreeNode) node.getChildAt(i)).getUserObject().equals( file ) ) {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * For an UpToParentNode the stored File is the parent directory, so this moves the base one
   * level up.
   */
  private void setAsRoot( TreePath path ) {
    setBaseFolder( (File) ( ( DefaultMutableTreeNode) path.getLastPathComponent() ).getUserObject() );
  }

  private void initComponent() {
    createDefaultModel();
    tree = new JTree( model );

    // Tooltips show the same text as the cell renderer, taken from the node under the mouse.
    new TreeNodeDescriptionManager(tree) {
        protected String getTipText(MouseEvent evt) {
          DefaultMutableTreeNode node =
            (DefaultMutableTreeNode) tree.getPathForLocation( evt.getX(), evt.getY() ).getLastPathComponent();
          return getNodeText(node);
        }
    };


    add( new JScrollPane( tree ) );

    // The hidden root carries no File; root handles let the top-level nodes still be expanded.
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);

    tree.setCellRenderer( new MyTreeCellRenderer(this) );
    // One listener serves both interfaces: the will-expand hook fills children and the collapsed
    // hook clears them.
    MyTreeListener lst = new MyTreeListener();
    tree.addTreeExpansionListener(lst);
    tree.addTreeWillExpandListener(lst);
    MyPopupListener ppLst=new MyPopupListener(this);
    tree.addMouseListener( ppLst );
  }

  /**
   * Builds a fresh model with one always-expandable node per file-system root; callers must pass
   * it to tree.setModel.
   */
  private void createDefaultModel() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    model = new DefaultTreeModel( root );

    File[] roots=File.listRoots();
    for (int i=0; i<roots.length; i++) {
      root.add( new FileSystemRootNode(roots[i]) );
    }
  }

  /**
   * Replaces the node's children with its directory listing, keeping only subdirectories and names
   * ending in .properties. listFiles returns null when the path is not a readable directory, which
   * leaves the node empty.
   */
  private void fillNode( DefaultMutableTreeNode node ) {
    node.removeAllChildren();
    File[] files=((File)node.getUserObject()).getAbsoluteFile().
                       listFiles( new FileFilter() {
                                    public boolean accept(File file) {
                                      return file.isDirectory() || file.getName().endsWith(".properties");
                                    }
                                   }
                                );
    if ( files==null ) files=new File[0];

    // Directories sort before files, and each group keeps File's natural order by path name:
    // [b.properties, z/, a/] becomes [a/, z/, b.properties].
    Arrays.sort( files, new Comparator() {
                          public int compare(Object o1, Object o2) {
                            File f1=(File) o1;
                            File f2=(File) o2;

                            if ( f1.isDirectory() && !f2.isDirectory() ) return -1;
                            if ( !f1.isDirectory() && f2.isDirectory() ) return 1;

                            return ((Comparable)o1).compareTo(o2);
                          }
                         }
               );

    for (int i=0; files!=null && i<files.length; i++) {
      DefaultMutableTreeNode nd=new MyTreeNode(files[i]);
      // Files get allowsChildren false so they cannot be expanded.
      nd.setAllowsChildren( files[i].isDirectory() );

      node.add(nd);
    }
  }

  /**
   * Defers opening to the event thread, using the frame's registered open action with the
   * currently visible locales.
   */
  private void fastOpenFile( final File file ) {
    SwingUtilities.invokeLater(
                    new Runnable() {
                      public void run() {
                        OpenAction action = (OpenAction) frame.getAction("action.open");
                        action.openFile( file.getAbsolutePath(), frame.getVisibleLocales() );
                      }
                    }
                  );
  }

  /**
   * Paints the given icon and then the Back16.gif arrow over it into a transparent image. Only the
   * first call builds the image: its icon fixes the size and content, and later calls return the
   * cached image whatever icon they pass.
   */
  private Image getBackImage(Icon baseIcon ) {
    if ( backImage==null ) {
      backImage=new BufferedImage( baseIcon.getIconWidth(), baseIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR );
      Graphics g = backImage.getGraphics();
      baseIcon.paintIcon( this, g, 0, 0 );

      Icon backIcon=new ImageIcon( getClass().getClassLoader().getResource("draderel/img/Back16.gif") );
      backIcon.paintIcon( this, g, 0, 0 );

      backImage.flush();
      g.dispose();
    }

    return backImage;
  }

  /**
   * Up-links read as ".. [" plus the parent's path, e.g. .. [/home]. Other nodes show the file
   * name, falling back to the full path when the name is blank, as for a root like / whose getName
   * is empty.
   */
  final String getNodeText( DefaultMutableTreeNode node ) {
    if ( node instanceof UpToParentNode ) {
      return ".. [" + node + "]";
    } else {
      File file = (File) node.getUserObject();
      String name = file.getName();
      if ( name==null || name.trim().length()==0) {
        name = file.getPath();
      }
      return name;
    }
  }


  /**
   * Merge action whose file is the clicked node's File, supplied through the overridden getFile.
   */
  private static class FastMergeAction extends MergeAction {
    private File file;

    public FastMergeAction(DradeRelFrame frame, File file) {
      super(frame);
      this.file=file;
    }

    protected File getFile() {
      return file;
    }

  }

  /**
   * Posts the frame's registered new action to the event thread, after pointing it at the given
   * file. The popup builds that file as resource.properties inside the clicked directory.
   */
  static class FastNewAction extends DradeRelAction {
    File file;
    private final ResourceFolderPane pane;

    public FastNewAction(ResourceFolderPane pane, DradeRelFrame frame, File file) {
      super("action.new", frame);
      this.pane = pane;
      this.file=file;
    }

    protected boolean isThreaded() {
      return false;
    }

    public Runnable go() {
      SwingUtilities.invokeLater(
                      new Runnable() {
                        public void run() {
                          NewAction action = (NewAction) getFrame().getAction("action.new");
                          action.setBaseFolder(file);
                          action.actionPerformed(null);
                        }
                      }
                    );

      return null;
    }

  }

  /**
   * Opens the clicked file through the pane's fastOpenFile.
   */
  private static class FastOpenAction extends DradeRelAction {
    private File file;
    private final ResourceFolderPane pane;

    public FastOpenAction(ResourceFolderPane pane, DradeRelFrame frame, File file) {
      super("action.open", frame);
      this.pane = pane;
      this.file=file;
    }

    protected boolean isThreaded() {
      return false;
    }

    public Runnable go() {
      pane.fastOpenFile(file);
      return null;
    }

  }

  /**
   * Reveals the open resource in the tree by turning its base name into a .properties path, e.g.
   * base name /res/msg gives /res/msg.properties. The popup disables it when no model is open, and
   * go also checks for null.
   */
  private static class SelectCurrentlyOpenedAction extends DradeRelAction {
    private final ResourceFolderPane pane;

    public SelectCurrentlyOpenedAction(ResourceFolderPane pane) {
      super("action.fv.selectOpened", pane.frame);
      this.pane = pane;
    }

    public Runnable go() {
      ResourceModel model = pane.frame.getModel();
      if (model != null) pane.forceFileVisible( new File( model.getBasename() + ".properties") );
      return null;
    }

    protected boolean isThreaded() {
      return false;
    }
  }

  /**
   * Keeps the path that was clicked when the popup opened and makes its node the base folder when
   * chosen.
   */
  private static class SetAsRootAction extends DradeRelAction {
    private TreePath path;
    private final ResourceFolderPane pane;

    public SetAsRootAction(ResourceFolderPane pane, TreePath path) {
      super("action.fv.setAsRoot",pane.frame);
      this.pane = pane;
      this.path=path;
    }

    protected boolean isThreaded() {
      return false;
    }

    public Runnable go() {
      pane.setAsRoot( path );
      return null;
    }
  }

  /**
   * Draws File nodes with getNodeText instead of their toString; the hidden root holds no File and
   * is passed through unchanged.
   */
  private static class MyTreeCellRenderer extends DefaultTreeCellRenderer {
      private final ResourceFolderPane pane;

      private MyTreeCellRenderer(ResourceFolderPane pane) {
        this.pane = pane;
      }

      public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf, int row,
                                                    boolean hasFocus) {

          Object text = value;
          if ( text instanceof DefaultMutableTreeNode ) {

            if ( ((DefaultMutableTreeNode)text).getUserObject() instanceof File ) {
              text = pane.getNodeText( (DefaultMutableTreeNode)text );
            }
          }

          // Up-links are rendered as non-leaves so the default renderer picks a folder icon, and
          // the back arrow is then drawn over it.
          super.getTreeCellRendererComponent(tree, text, sel, expanded, (leaf&&!(value instanceof UpToParentNode)), row, hasFocus);

          if ( value instanceof UpToParentNode ) {
            Icon baseIcon = this.getIcon();
            Image img = pane.getBackImage( baseIcon );
            if ( img!=null ) {
              setIcon( new ImageIcon(img) );
            }
          }

          return this;
      }
  }

  /**
   * Popups are checked on press, release and single click, since platforms set the popup trigger
   * flag on different mouse events.
   */
  private static class MyPopupListener extends MouseAdapter {
    private final ResourceFolderPane pane;

    private MyPopupListener(ResourceFolderPane pane) {
      this.pane = pane;
    }

    public void mousePressed( MouseEvent evt ) {
        popup(evt);
    }

    public void mouseReleased( MouseEvent evt ) {
        popup(evt);
    }

    /**
     * A double click on an up-link moves the base up, and on a file it opens the file. Double
     * clicks on directories are left to the tree's own expand toggle.
     */
    public void mouseClicked(MouseEvent evt) {
      if ( evt.getClickCount()==2 ) {
        TreePath path = pane.tree.getPathForLocation( evt.getX(), evt.getY() );
        if (path != null) {
          if (path.getLastPathComponent() instanceof UpToParentNode) {
            pane.setAsRoot(path);
          } else {
            File file=(File)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
            if ( file.isFile() ) {
              pane.fastOpenFile(file);
            }
          }
        }
      } else {
        popup( evt );
      }
    }

    /**
     * For an up-link the File is the parent directory, so every entry in the menu acts on that
     * directory.
     */
    private void popup( MouseEvent evt ) {
      if ( evt.isPopupTrigger() ) {
        TreePath path = pane.tree.getPathForLocation( evt.getX(), evt.getY() );
        if ( path!=null ) {
          JPopupMenu popup = new JPopupMenu();

          popup.add( new SetAsRootAction( pane, path ) );

          SelectCurrentlyOpenedAction act = new SelectCurrentlyOpenedAction(pane);
          act.setEnabled( pane.frame.getModel()!=null );
          popup.add(act);

          popup.addSeparator();

          /* opening files */
          File file=(File)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
          FastOpenAction openAction = new FastOpenAction(pane, pane.frame, file);
          openAction.setEnabled( file.isFile() );
          popup.add(openAction);

          // New is offered only on directories and targets resource.properties inside them; merge
          // needs both a file and an open model.
          FastNewAction newAction = new FastNewAction(pane, pane.frame, new File(file,"resource.properties"));
          newAction.setEnabled(file.isDirectory());
          popup.add(newAction);

          final FastMergeAction mergeAction = new FastMergeAction(pane.frame, file);
          mergeAction.setEnabled(file.isFile() && pane.frame.getModel()!=null);
          popup.add(mergeAction);

          popup.show( pane.tree, evt.getX(), evt.getY() );

        }
      }
    }
  }

  /**
   * Non-static because it uses the pane's fillNode and its current model.
   */
  private class MyTreeListener implements TreeWillExpandListener, TreeExpansionListener {
    public void treeWillCollapse(javax.swing.event.TreeExpansionEvent treeExpansionEvent) throws javax.swing.tree.ExpandVetoException {
      // no op
    }

    /**
     * Filling before expansion lets the tree lay out the new children as the node opens, and each
     * expansion rereads the directory.
     */
    public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
      DefaultMutableTreeNode node=(DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
      fillNode(node);
    }

    /**
     * Children are dropped and the model is notified so the tree discards its rows. The node stays
     * expandable because MyTreeNode.isLeaf follows isDirectory, not the child count.
     */
    public void treeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
      DefaultMutableTreeNode node=(DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
      node.removeAllChildren();

      model.nodeStructureChanged(node);
    }

    public void treeExpanded(javax.swing.event.TreeExpansionEvent treeExpansionEvent) {
      // no op
    }
  }

  /**
   * Holds the parent of the base folder. It is always a leaf, so it never expands and acts only on
   * double click or through the popup.
   */
  private static class UpToParentNode extends DefaultMutableTreeNode {
    public UpToParentNode(File file) {
      super(file);
    }

    public boolean isLeaf() {
      return true;
    }

    public boolean getAllowsChildren() {
      return false;
    }

    private File getFile() {
      return (File) getUserObject();
    }
  }

  /**
   * Always expandable, regardless of what isDirectory reports for the root.
   */
  private static class FileSystemRootNode extends MyTreeNode {
    public FileSystemRootNode(File file) {
      super(file);
    }

    public boolean isLeaf() {
      return false;
    }

    public boolean getAllowsChildren() {
      return true;
    }
  }

  /**
   * Leaf state comes from the disk on each call, so an unexpanded directory with no child nodes
   * yet still shows an expand handle.
   */
  private static class MyTreeNode extends DefaultMutableTreeNode {
    public MyTreeNode(File file) {
      super(file);
    }

    public boolean isLeaf() {
      return !getFile().isDirectory();
    }

    public boolean getAllowsChildren() {
      return getFile().isDirectory();
    }

    private File getFile() {
      return (File) getUserObject();
    }
  }
}
