/*
 * Static lookups into the Eclipse workbench for the active window, page, part and selection, plus
 * helpers to reset the perspective and open a local file in the system's external editor. Each
 * lookup walks workbench, window, page or service in turn and returns null as soon as one step is
 * null. Errors in openFile leave as undeclared WorkbenchExceptions.
 */
package com.ixredor.common.ui;

import com.ixredor.common.filtertable.WorkbenchUtil;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

public final class WorkbenchHelper {

    /**
     * Prefers the focused shell and falls back to the display's first shell; null if there is no
     * workbench, display or shell.
     */
    private static Shell findShell() {
	Shell shell = null;
	final IWorkbench wb = PlatformUI.getWorkbench();
	if (wb != null) {
	    final Display display = wb.getDisplay();
	    if (display != null) {
		shell = display.getActiveShell();
		if (shell == null && display.getShells().length > 0) {
		    shell = display.getShells()[0];
		}
	    }
	}
	return shell;
    }

    public static IWorkbenchWindow getActiveWindow() {
	IWorkbenchWindow iww = null;
	final IWorkbench j2seWorkbench = PlatformUI.getWorkbench();
	if (j2seWorkbench != null) {
	    iww = j2seWorkbench.getActiveWorkbenchWindow();
	}
	return iww;
    }

    public static IWorkbenchPage getActivePage() {
	IWorkbenchPage page = null;

	IWorkbenchWindow window;
	// The window comes from WorkbenchUtil, not from getActiveWindow above.
	if ((window = WorkbenchUtil.getActiveWindow()) != null) {
	    page = window.getActivePage();
	}
	return page;
    }

    public static IWorkbenchPart getActivePart() {
	IWorkbenchPart part = null;
	IWorkbenchPage page;
	if ((page = WorkbenchUtil.getActivePage()) != null) {
	    part = page.getActivePart();
	}
	return part;
    }

    private static ViewPart getActiveViewPart() {
	IWorkbenchPart part = null;
	IWorkbenchPage page;
	if ((page = WorkbenchUtil.getActivePage()) != null) {
	    part = page.getActivePart();
	}
	// A null part casts to null; a non-null part that is not a ViewPart throws ClassCastException.
	return (ViewPart) part;
    }

    private static IStructuredSelection getSelection() {
	IStructuredSelection selection = null;
	IWorkbenchWindow window;
	ISelectionService selectionService;
	if ((window = WorkbenchUtil.getActiveWindow()) != null) {
	    if ((selectionService = window.getSelectionService()) != null) {
		selection = (IStructuredSelection) selectionService
			.getSelection();
	    }
	}
	return selection;
    }

    public static void resetPerspective() {
	IWorkbenchPage page;
	if ((page = WorkbenchUtil.getActivePage()) != null) {
	    page.resetPerspective();
	}
    }

    public static void openFile(final File file) {
	// Both checks are needed: exists alone would accept a directory, which instead goes to the
	// else branch with its own message.
	if (file.exists() && file.isFile()) {
	    IFileStore fileStore = EFS.getLocalFileSystem().fromLocalFile(file);
	    IWorkbenchPage page = WorkbenchUtil.getActivePage();

	    try {
		// The editor ID selects the operating system's registered program for the file, and true
		// activates the opened editor.
		IDE.openEditor(page, new FileStoreEditorInput(fileStore), "org.eclipse.ui.systemExternalEditor", true);
	    } catch (PartInitException e) {
		// PartInitException is wrapped with the absolute path and rethrown undeclared, so callers
		// need no throws clause.
		throw sneakyThrow(new WorkbenchException("Problem opening file: " + file.getAbsolutePath(), e));
	    }
	} else {
	    throw sneakyThrow(new WorkbenchException("File does not exist or is not a file and cannot be opened: " + file.getAbsolutePath()));
	}
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
	throw (T) thrown;
    }
}
