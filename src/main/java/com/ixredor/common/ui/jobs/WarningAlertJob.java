/*
 * Shows a warning-icon message box with one OK button, reusing MessageBoxJob's queued display and
 * changing only the style.
 */
package com.ixredor.common.ui.jobs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public final class WarningAlertJob extends MessageBoxJob
{

	public WarningAlertJob( Shell shell, String title, String message )
	{
		super( shell, title, message );
	}
	
	@Override
	protected final int getStyle()
	{
		return SWT.ICON_WARNING|SWT.OK;
	}
}
