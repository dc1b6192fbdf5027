/*
 * Serves two roles: instances wrap one value with a color and a ViewConfig, as held in
 * SortedRecord entries, while the static methods locate the current Eclipse workbench objects.
 * Each static lookup steps down the chain of workbench, window, page, then part or selection, and
 * returns null as soon as a step is missing. openFile builds on getActivePage to open a local file
 * in the system external editor.
 */
package com.ixredor.common.filtertable;

import java.io.File;

import com.ixredor.common.ui.WorkbenchException;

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

public class WorkbenchUtil {

    private static final String defaultColor = "#CCFFCC";
    public Object value;
    private String color;
    private String title;
    public ViewConfig settings;
     
    /**
     * Gives each wrapper its own empty ViewConfig, so settings is not null after this constructor.
     */
    public WorkbenchUtil(Object value) {
        color = defaultColor;
        this.value = value;
        settings = new ViewConfig();
    }

    /**
     * The color argument reaches the full constructor, which puts it in settings.caption and
     * leaves settings.key null.
     */
    private WorkbenchUtil(Object value, String color) {
        this(value, null, false, false, color, null);

    }

    private WorkbenchUtil(Object value, String title, boolean enabled, boolean visible) {
        this(value, title, enabled, visible, null, null);

    }

    private WorkbenchUtil(Object value, ViewConfig settings) {
        color = defaultColor;
        this.value = value;
        this.settings = settings;

    }

    /**
     * The title argument is passed in the key position, so it becomes settings.key, while color
     * becomes settings.caption.
     */
    private WorkbenchUtil(Object value, String color, String title) {
        this(value, "", false, false, color, title);

    }

    /**
     * this.color always takes the default color, and settings.label gets that same default. The
     * color argument goes to settings.caption and key goes to settings.key; title is not stored.
     */
    private WorkbenchUtil(Object value, String title, boolean enabled, boolean visible, String color, String key) {
        this.color = defaultColor;
        this.value = value;
        settings = new ViewConfig();
        settings.visible = visible;
        settings.enabled = enabled;
        settings.label = this.color;
        settings.caption = color;
        settings.key = key;

    }

    /**
     * Leaves value, color and settings null.
     */
    public WorkbenchUtil() {

    }

    /**
     * Prefers the display's active shell. Only when none is active does it fall back to the first
     * open shell, and with no shells at all it returns null.
     */
    private static Shell getActiveShell() {
        Shell shell = null;
        IWorkbench workbench = null;
        Display display = null;
        if ((workbench = PlatformUI.getWorkbench()) != null &&
                (display = workbench.getDisplay()) != null &&
                (shell = display.getActiveShell()) == null &&
                display.getShells().length > 0) {
            shell = display.getShells()[0];
        }
        return shell;
    }

    public static IWorkbenchWindow getActiveWindow() {
        IWorkbenchWindow activeWindow = null;
        IWorkbench workbench = null;

        if ((workbench = PlatformUI.getWorkbench()) != null) {
            activeWindow = workbench.getActiveWorkbenchWindow();
        }
        return activeWindow;
    }

    public static IWorkbenchPage getActivePage() {
        IWorkbenchPage activePage = null;
        IWorkbenchWindow activeWindow = null;
        if ((activeWindow = getActiveWindow()) != null) {
            activePage = activeWindow.getActivePage();
        }
        return activePage;
    }

    public static IWorkbenchPart getActivePart() {
        IWorkbenchPart activePart = null;
        IWorkbenchPage activePage = null;
        if ((activePage = getActivePage()) != null) {
            activePart = activePage.getActivePart();
        }
        return activePart;
    }

    /**
     * Casts the active part directly, so an active editor part causes a ClassCastException, while
     * a missing page or part yields null.
     */
    private static ViewPart getActiveViewPart() {
        IWorkbenchPart part = null;
        IWorkbenchPage activePage = null;
        if ((activePage = getActivePage()) != null) {
            part = activePage.getActivePart();
        }
        return (ViewPart) part;
    }

    /**
     * The current selection is cast to IStructuredSelection, so a selection of any other kind
     * throws ClassCastException.
     */
    private static IStructuredSelection getActiveSelection() {
        IStructuredSelection selection = null;
        ISelectionService selectionService = null;
        IWorkbenchWindow window = null;
        if ((window = getActiveWindow()) != null && (selectionService = window.getSelectionService()) != null) {
            selection = (IStructuredSelection) selectionService.getSelection();
        }
        return selection;
    }

    public static void resetPerspective() {
        IWorkbenchPage activePage = getActivePage();
        if (activePage != null) {
            activePage.resetPerspective();
        }
    }

    /**
     * Throws WorkbenchException both when the path is missing or is not a regular file and when
     * the editor cannot be opened; in the second case it wraps the PartInitException.
     */
    public static void openFile(File file) throws WorkbenchException {

        if (file.exists() && file.isFile()) {
            IFileStore fileStore = EFS.getLocalFileSystem().fromLocalFile(file);
            IWorkbenchPage page = getActivePage();

            try {
                // Use the external editor for any type of file
                IDE.openEditor(page, new FileStoreEditorInput(fileStore), "org.eclipse.ui.systemExternalEditor", true);
            } catch (PartInitException e) {
                throw new WorkbenchException("Problem opening file: " + file.getAbsolutePath(), e);
            }
        } else {
            throw new WorkbenchException("File does not exist or is not a file and cannot be opened: " + file.getAbsolutePath());
        }
    }

}
