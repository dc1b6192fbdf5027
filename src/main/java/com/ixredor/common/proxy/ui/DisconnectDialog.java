package com.ixredor.common.proxy.ui;

import com.ixredor.common.report.PlatformUtil;
import com.ixredor.common.solr.ManagedSolrServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Modal dialog for selecting servers to disconnect from.
 */
public final class DisconnectDialog extends Dialog {
    /**
     * Left and right margin of the window.
     */
    private static final int MARGIN_WIDTH = 10;

    /**
     * Margin from top of dialog.
     */
    private static final int MARGIN_TOP = 10;

    /**
     * Width of dialog window.
     */
    private static final int DIALOG_WIDTH = 400;

    /**
     * Default height of dialog window.
     */
    private static final int DEFAULT_HEIGHT = 250;

    /**
     * Height of label text line.
     */
    private static final int LABEL_HEIGHT = 20;

    /**
     * Width of table.
     */
    private static final int TABLE_WIDTH = 320;

    /**
     * Height of table.
     */
    private static final int TABLE_HEIGHT = 100;

    /**
     * Height of message text line.
     */
    private static final int MESSAGE_HEIGHT = 50;

    /**
     * Panel of controls.
     */
    private Composite panel;

    /**
     * Message to display in the dialog. If null, no message will be shown.
     */
    private String message;

    /**
     * Font color for message text.
     */
    private Color errorColor;

    /**
     * Prompt label text line.
     */
    private Label promptLabel;

    /**
     * Table for list of servers.
     */
    private Table serverTable;

    /**
     * Table viewer with interactive select checkboxes.
     */
    private CheckboxTableViewer checkboxViewer;

    /**
     * List of servers to show in the dialog.
     */
    private List<ManagedSolrServer> servers;

    /**
     * Label to display message regarding the disconnect action.
     */
    private Label messageLabel;

    /**
     * List of servers that were checked by the user.
     */
    private ArrayList<ManagedSolrServer> checkedServers = null;

    /**
     * Constructor
     * @param shell       parent shell
     * @param servers     list of servers to select from
     * @param message     message to display
     */
    public DisconnectDialog(Shell shell, List<ManagedSolrServer> servers, String message) {
        super(shell);
        this.servers = servers;
        this.message = message;
    }

    /**
     * Creates the components in the dialog area.
     * @param parent parent composite
     * @return control of the new composite
     */
    @Override
    protected final Control createDialogArea(Composite parent) {
        /*panel*/
        panel = (Composite)super.createDialogArea(parent);

        /*label control*/
        promptLabel = new Label(panel, SWT.NONE);
        promptLabel.setText("Select servers to disconnect from...");

        /*server table*/
        serverTable = new Table(panel, 560);
        serverTable.setLinesVisible(false);
        serverTable.setHeaderVisible(false);
        TableColumn c = new TableColumn(serverTable, SWT.NONE);
        c.setWidth(DIALOG_WIDTH);
        // Only on the Mac is space wired to toggle the check box. The listener reads
        // checkboxViewer, which is assigned further down. Key events arrive only after this method
        // has returned, so the field is set by then.
        if (PlatformUtil.isMac()) {
            // space toggles the check state of the selected row
            serverTable.addKeyListener(new KeyListener() {
                @Override
                public void keyPressed(KeyEvent event) {
                    if (event.character == ' ') {
                        TableItem[] selection = serverTable.getSelection();
                        // Nothing happens unless exactly one row is selected. Space with no
                        // selection or with several selected rows is ignored.
                        if (selection.length == 1) {
                            TableItem selectedItem = selection[0];
                            // The viewer stores each input element as its row's data, so this is
                            // the ManagedSolrServer shown in that row.
                            ManagedSolrServer server = (ManagedSolrServer)selectedItem.getData();
                            boolean isChecked = checkboxViewer.getChecked(server);
                            checkboxViewer.setChecked(server, !isChecked);
                        }
                    }
                }

                @Override
                public void keyReleased(KeyEvent event) { /* no-op */ }
            });

            
        }
        /*checkbox viewer*/
        checkboxViewer = new CheckboxTableViewer(serverTable);
        checkboxViewer.setContentProvider(new IStructuredContentProvider() {
            @Override
            public void dispose() { /* no-op */ }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { /* no-op */ }

            @Override
            public Object[] getElements(Object inputElement) { return ((ArrayList)inputElement).toArray(); }
        });
        checkboxViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ManagedSolrServer server = (ManagedSolrServer)element;
                return server.getLabel(true);
            }
        });

        /*label control code*/
        messageLabel = new Label(panel, SWT.NONE);
        errorColor = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
        // A null message hides the label but keeps its layout slot. getInitialSize adds 50 pixels
        // of height only when a message is set.
        if (this.message != null) {
            messageLabel.setText(message);
            messageLabel.setForeground(errorColor);
            messageLabel.setVisible(true);
        }
        else {
            messageLabel.setVisible(false);
        }
        
        /*populate*/
        checkboxViewer.setInput(servers);

        // default selection
        if (serverTable.getItemCount() > 0) {
            serverTable.select(0);
        }

        /*layout*/
        this.layoutControls();

        /*done*/
        return panel;
    }

    /**
     * Layout the controls.
     */
    private void layoutControls() {
        // The grid has one column, so the prompt, table and message stack vertically in the order
        // they were created.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = DisconnectDialog.MARGIN_WIDTH;
        layout.marginTop = DisconnectDialog.MARGIN_TOP;
        this.panel.setLayout(layout);

        GridData promptData = new GridData(SWT.LEFT, SWT.TOP,
                                            true, false, 1, 1);
        promptData.heightHint = DisconnectDialog.LABEL_HEIGHT;
        this.promptLabel.setLayoutData(promptData);

        // The table keeps a fixed 320 by 100 hint and is centred without grabbing space. The
        // message label below takes up any extra height.
        GridData tableData = new GridData(SWT.CENTER, SWT.TOP,
                                           false, false, 1, 1);
        tableData.widthHint = DisconnectDialog.TABLE_WIDTH;
        tableData.heightHint = DisconnectDialog.TABLE_HEIGHT;
        this.serverTable.setLayoutData(tableData);

        GridData labelData = new GridData(SWT.LEFT, SWT.CENTER,
                                           true, true, 1, 1);
        labelData.heightHint = DisconnectDialog.MESSAGE_HEIGHT;
        this.messageLabel.setLayoutData(labelData);
    }

    /**
     * Inject OK and cancel buttons in the button bar.
     * @param parent parent composite
     */
    @Override
    protected final void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so Enter runs okPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Return the initial size of the dialog.
     * @return initial size of the dialog
     */
    @Override
    protected final Point getInitialSize() {
        // The dialog is 400 wide and 250 high, or 300 high when a message is shown.
        return new Point(DisconnectDialog.DIALOG_WIDTH,
                         this.message == null ? DisconnectDialog.DEFAULT_HEIGHT :
                                                DisconnectDialog.DEFAULT_HEIGHT + DisconnectDialog.MESSAGE_HEIGHT);
    }

    /**
     * Configure the shell.
     * @param shell    the shell
     */
    @Override
    protected final void configureShell(Shell shell) {
       super.configureShell(shell);
       shell.setText("Disconnect from Servers");
    }

    /**
     * Record the checked servers and close the dialog.
     */
    @Override
    protected final void okPressed() {
        // checkedServers stays null unless OK is pressed. Cancel or closing the window leaves it
        // null, while OK with nothing checked gives an empty list. It must be filled before
        // super.okPressed closes the dialog and disposes the table.
        this.checkedServers = new ArrayList<ManagedSolrServer>();
        for (Object cs : this.checkboxViewer.getCheckedElements()) {
            this.checkedServers.add((ManagedSolrServer) cs);
        }
        super.okPressed();
    }

    /**
     * Return list of servers that were selected by the user for disconnect.
     * @return list of servers that were selected by the user for disconnect
     */
    public ArrayList<ManagedSolrServer> getCheckedServers() { return this.checkedServers; }
}
