/*
 * Modal JFace dialog for editing the proxy settings. configure opens it on the settings
 * ProxyManager currently holds, and createDialogArea builds the widgets, fills them from those
 * settings, lays them out and sets their enabled states. The two checkboxes gate the rest: host
 * controls are active only when the proxy is used, and credential controls only when login is also
 * required. On OK the field values are copied into plain fields before the dialog closes, and
 * configure turns them into a ProxySettings that ProxyManager saves and applies.
 */
package com.ixredor.common.proxy.ui;

import com.ixredor.common.config.ConfigException;
import com.ixredor.common.proxy.ProxyConfig2;
import com.ixredor.common.proxy.ProxyManager;
import com.ixredor.common.proxy.ProxySettings;
import com.ixredor.common.report.PlatformUtil;
import com.ixredor.common.ui.ColorPalette;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ProxyConfigDialog extends Dialog {
	/**
	 * Display.getCurrent() returns a display only on an SWT UI thread, and these statics are
	 * evaluated just once, when the class loads.
	 */
	private static final Color blackColor = ColorPalette.getInstance().getColor(
			Display.getCurrent(), ColorPalette.ColorName.BLACK);
	private static final Color grayColor = ColorPalette.getInstance().getColor(
			Display.getCurrent(), ColorPalette.ColorName.GRAY);
	/**
	 * This is the gap between each checkbox and its clickable label: -3 on Mac pulls the label
	 * closer, and 5 is used elsewhere.
	 */
	private static final int buttonOffset = PlatformUtil.isMac() ? -3 : 5;

	private static final int marginWidth = 10;
	private static final int marginTop = 10;
	private static final int dialogWidth = 400;
	private static final int fieldWidth = 200;
	private static final int dialogHeightOffset = 35;
	private static final int textWidth = 200;
	
	/**
	 * These are the settings shown on open; they are null when ProxyManager holds no config, and
	 * then every field starts empty and every box unchecked.
	 */
	private ProxySettings settings;
	/**
	 * When not null, it is shown in red below the form and adds dialogHeightOffset to the initial
	 * height.
	 */
	private String errorMessage;
	private Color errorColor;
	
	private Composite container;
	private Button useProxyButton;
	private Label useProxyLabel;
	private Composite proxyGroup;
	private Composite hostGroup;
	private Label hostLabel;
	private Text hostText;
	private Label portLabel;
	private Text portText;
	private Button requiresLoginButton;
	private Label requiresLoginLabel;
	private Composite credentialsGroup;
	private Label userLabel;
	private Text userText;
	private Label passwordLabel;
	private Text passwordText;
	private Composite errorGroup;
	private Label errorLabel;

	/**
	 * Built lazily on the first updateControlStates call, after the widgets exist.
	 */
	private ArrayList<Control> hostControls = null;
	private ArrayList<Control> credentialControls = null;
	
	// Ok button values
	private boolean enabled;
	private String host;
	private String port;
	private boolean requiresLogin;
	private String user;
	private String password;
	
	private ProxyConfigDialog(Shell parentShell, ProxySettings settings, 
			String errorMessage) {
		super(parentShell);
		this.settings = settings;
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Opens the dialog on the proxy settings in use; on OK the new settings are saved to
	 * proxy-server.xml and applied.
	 * 
	 * @return the return code of the dialog: OK or CANCEL
	 */
	public static int configure(Shell parentShell) throws ConfigException {
		ProxyManager manager = ProxyManager.getInstance();
		ProxyConfigDialog dialog = new ProxyConfigDialog(parentShell,
				manager.getConfig() == null ? null : manager.getConfig().getSettings(), null);
		// open blocks until the dialog closes, and createSettings has values only after OK because
		// okPressed fills the fields it reads.
		int code = dialog.open();
		if (code == OK) {
			// Cancel leaves the current config untouched, and a ConfigException from saving
			// propagates to the caller.
			manager.setConfig(new ProxyConfig2(dialog.createSettings()));
		}
		return code;
	}
	
	/**
	 * Invoked by Eclipse framework to define widgets for the dialog and add
	 * layout data to widgets.
	 */
	@Override
	protected final Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		
		useProxyButton = new Button(container, SWT.CHECK);
		if (settings != null && settings.isEnabled())
			useProxyButton.setSelection(settings.isEnabled());
		useProxyButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateControlStates();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
        });
		
		useProxyLabel = new Label(container, SWT.NONE);
		useProxyLabel.setText("Use proxy server");
		// Releasing the mouse on the label toggles the checkbox, so the label behaves as part of
		// the control.
		useProxyLabel.addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent e) { }
			public void mouseDoubleClick(MouseEvent e) { }
			public void mouseUp(MouseEvent e) { toggleCheckbox(useProxyButton); }
		});
		
		proxyGroup = new Composite(container, SWT.NONE);
		hostGroup = new Composite(proxyGroup, SWT.NONE);
		hostLabel = new Label(hostGroup, SWT.NONE);
		hostLabel.setText("Host:");
		hostText = new Text(hostGroup, SWT.BORDER);
		if (settings != null && settings.getHost() != null)
			hostText.setText(settings.getHost());
		portLabel = new Label(hostGroup, SWT.NONE);
		portLabel.setText("Port:");
		portText = new Text(hostGroup, SWT.BORDER);
		if (settings != null && settings.getPort() != null)
			portText.setText(settings.getPort());
		portText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				boolean acceptEvent = true;
				// Length is measured on the current text plus the inserted text: "123456" plus a
				// typed "7" is 7 characters and is refused.
				String newString = portText.getText() + event.text;
				int length = newString.length();
				
				// More than six characters is refused outright; otherwise only a typed digit,
				// backspace or the Delete key is accepted, and any other event, such as a letter
				// or '-', sets doit to false.
				if (length > 6) {
					acceptEvent = false;
				} else if ((event.character >= '0' && event.character <= '9')
						|| event.character == '\b' 
						|| event.keyCode == SWT.DEL) {
					acceptEvent = true;
				} else acceptEvent = false;
				event.doit = acceptEvent;
			}
		});
		
		requiresLoginButton = new Button(proxyGroup, SWT.CHECK);
		if (settings != null && settings.isRequiresLogin())
			requiresLoginButton.setSelection(settings.isRequiresLogin());
		requiresLoginButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateControlStates();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
        });
		
		requiresLoginLabel = new Label(proxyGroup, SWT.NONE);
		requiresLoginLabel.setText("Requires login");
		requiresLoginLabel.addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent e) { }
			public void mouseDoubleClick(MouseEvent e) { }
			public void mouseUp(MouseEvent e) { toggleCheckbox(requiresLoginButton); }
		});
		
		credentialsGroup = new Composite(proxyGroup, SWT.NONE);
		userLabel = new Label(credentialsGroup, SWT.NONE);
		userLabel.setText("User:");
		userText = new Text(credentialsGroup, SWT.BORDER);
		if (settings != null && settings.getUser() != null)
			userText.setText(settings.getUser());
		passwordLabel = new Label(credentialsGroup, SWT.NONE);
		passwordLabel.setText("Password:");
		passwordText = new Text(credentialsGroup, SWT.BORDER | SWT.PASSWORD);
		if (settings != null && settings.getPassword() != null)
			passwordText.setText(settings.getPassword());
		
		errorGroup = new Composite(container, SWT.NONE);
		errorLabel = new Label(errorGroup, SWT.NONE);
		// new Color allocates an OS resource that SWT requires to be disposed; tying it to the
		// label's disposal frees it when the dialog closes.
		errorColor = new Color(Display.getCurrent(), 255, 0, 0);
		errorLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				errorColor.dispose();
			}
		});
		
		// errorMessage comes from the constructor, so the label is set once here and is not
		// updated while the dialog is open.
		if (errorMessage != null) {
			errorLabel.setText(errorMessage);
			errorLabel.setForeground(errorColor);
			errorLabel.setVisible(true);
		} else errorLabel.setVisible(false);
		
		// Layout and the state update run last because both read every widget field assigned
		// above; updateControlStates also fills the control lists at this point.
		layoutControls();
		updateControlStates();
		return container;
	}
	
	/**
	 * Add layout data to all widgets in dialog.
	 */
	private void layoutControls() {
		// Each FormData attaches a widget to a sibling: an offset attachment places it beside or
		// below that control, while SWT.LEFT, SWT.CENTER or SWT.TOP aligns it with that control's
		// edge or center.
		FormLayout containerLayout = new FormLayout();
		containerLayout.marginWidth = marginWidth;
		containerLayout.marginTop = marginTop;
		container.setLayout(containerLayout);
		FormData formData = new FormData();
		formData.left = new FormAttachment(container, 5);
		useProxyButton.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(useProxyButton, buttonOffset);
		formData.top = new FormAttachment(useProxyButton, 0, SWT.CENTER);
		useProxyLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(useProxyButton, 0);
		// Aligning with the label's left edge indents the whole group under the "Use proxy server"
		// text rather than under the box.
		formData.left = new FormAttachment(useProxyLabel, 0, SWT.LEFT);
		proxyGroup.setLayoutData(formData);
		proxyGroup.setLayout(new FormLayout());
		
		formData = new FormData();
		formData.top = new FormAttachment(proxyGroup, 5);
		hostGroup.setLayoutData(formData);
		hostGroup.setLayout(new FormLayout());
	
		formData = new FormData();
		formData.left = new FormAttachment(hostGroup, 0, SWT.LEFT);
		formData.top = new FormAttachment(hostGroup, 3, SWT.TOP);
		hostLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(hostLabel, 5);
		formData.top = new FormAttachment(hostLabel, 0, SWT.CENTER);
		// The width is fixed here, but portText gets no width and so takes its default computed
		// size.
		formData.width = textWidth;
		hostText.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(hostText, 5);
		formData.top = new FormAttachment(hostText, 0, SWT.CENTER);
		portLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(portLabel, 5);
		formData.top = new FormAttachment(portLabel, 0, SWT.CENTER);
		portText.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(hostGroup, 0, SWT.LEFT);
		formData.top = new FormAttachment(hostGroup, 5);
		requiresLoginButton.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(requiresLoginButton, buttonOffset);
		formData.top = new FormAttachment(requiresLoginButton, 0, SWT.CENTER);
		requiresLoginLabel.setLayoutData(formData);
		
		// credentialsGroup starts under the login label's text, and its right edge is tied to
		// hostGroup's right edge, so the user and password fields stretch to the width of the host
		// row.
		formData = new FormData();
		formData.left = new FormAttachment(requiresLoginLabel, 0, SWT.LEFT);
		formData.top = new FormAttachment(requiresLoginButton);
		formData.right = new FormAttachment(hostGroup, 0, SWT.RIGHT);
		credentialsGroup.setLayoutData(formData);
		// Two columns: labels keep their natural size, and fields fill the remaining width, as set
		// by labelGridData and fieldGridData.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		credentialsGroup.setLayout(gridLayout);
		
		userLabel.setLayoutData(labelGridData());
		userText.setLayoutData(fieldGridData());
		passwordLabel.setLayoutData(labelGridData());
		passwordText.setLayoutData(fieldGridData());
		
		formData = new FormData();
		formData.top = new FormAttachment(proxyGroup, marginTop);
		formData.left = new FormAttachment(container, 0, SWT.LEFT);
		// 400 - 2 * 10 = 380 pixels, the dialog width minus the container's side margins.
		formData.width = dialogWidth - 2 * marginWidth;
		errorGroup.setLayoutData(formData);
		gridLayout = new GridLayout(1, false);
		errorGroup.setLayout(gridLayout);
		errorLabel.setLayoutData(new GridData(
				SWT.LEFT, SWT.CENTER, true, true, 1, 1));
	}
	
	private static GridData labelGridData() {
		return new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	}
	
	private static GridData fieldGridData() {
		return new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	}
	
	/**
	 * setSelection raises no selection event, so the states must be refreshed here explicitly.
	 */
	private void toggleCheckbox(Button button) {
		button.setSelection(!button.getSelection());
		updateControlStates();
	}
	
	/**
	 * Called when the dialog area is created and when a checkbox is toggled.
	 */
	private void updateControlStates() {
		// Controls are added once, and later calls reuse the lists, which hold references to the
		// widgets created in createDialogArea.
		if (hostControls == null) {
			hostControls = new ArrayList<Control>();
			hostControls.add(hostLabel);
			hostControls.add(hostText);
			hostControls.add(portLabel);
			hostControls.add(portText);
			hostControls.add(requiresLoginButton);
			hostControls.add(requiresLoginLabel);
		}
		if (credentialControls == null) {
			credentialControls = new ArrayList<Control>();
			credentialControls.add(userLabel);
			credentialControls.add(userText);
			credentialControls.add(passwordLabel);
			credentialControls.add(passwordText);
		}
		Color hostColor = grayColor;
		Color credentialColor = grayColor;
		boolean hostEnabled = false;
		boolean credentialEnabled = false;
		
		// determine host and credential colors and states
		if (useProxyButton.getSelection()) {
			hostColor = blackColor;
			hostEnabled = true;
			// Example: proxy on and login off gives black, enabled host controls and gray,
			// disabled credential controls; proxy off disables both groups whatever the login box
			// shows.
			if (requiresLoginButton.getSelection()) {
				credentialColor = blackColor;
			} else credentialColor = grayColor;
			credentialEnabled = requiresLoginButton.getSelection();
		} else {
			hostColor = grayColor;
			credentialColor = grayColor;
			hostEnabled = false;
			credentialEnabled = false;
		}
		
		// Update colors and state for the controls
		for (Control control : hostControls) {
			// The login checkbox and its label are in hostControls, so they too are disabled when
			// the proxy is off.
			control.setForeground(hostColor);
			control.setEnabled(hostEnabled);
		}
		for (Control control : credentialControls) {
			control.setForeground(credentialColor);
			control.setEnabled(credentialEnabled);
		}
	}
	
	/** 
	 * Invoked by framework to set the button bar.
	 */
	@Override
	protected final void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * Invoked by framework during layout processing.  Return an initial
	 * dialog size hint.
	 */
	@Override
	protected final Point getInitialSize() {
		// The dialog is 200 pixels high, or 235 when an error message is shown.
		return new Point(dialogWidth, 200 + (errorMessage == null ? 
				0 : dialogHeightOffset));
	}
	
	/**
	 * Invoked by framework during layout processing.  Set the shell title.
	 */
	@Override
	protected final void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Configure Proxy Server");
	}

	/**
	 * Save the field settings.
	 */
	@Override
	protected final void okPressed() {
		// Values are read here because super.okPressed closes the dialog and disposes the widgets;
		// configure reads these fields later through createSettings.
		enabled = useProxyButton.getSelection();
		host = hostText.getText().trim();
		port = portText.getText().trim();
		requiresLogin = requiresLoginButton.getSelection();	
		user = userText.getText().trim();
		// Unlike host, port and user, the password is not trimmed.
		password = passwordText.getText();
		super.okPressed();
	}
	
	private static String getTrimmedText(Text text) {
		return text.getText().trim();
	}
	
	private ProxySettings createSettings() {
		// Builds from the values saved in okPressed, so without OK it yields null strings and
		// false flags.
		return new ProxySettings(enabled, host, port, requiresLogin, 
				user, password);
	}
}
