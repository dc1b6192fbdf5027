package com.ixredor.common.proxy.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * What a user does with the dialogs of the tests: find a shell and its controls, and press buttons.
 */
final class DialogTests {

    private DialogTests() {
    }

    static Shell shell(Display display, String title) {
        for (Shell shell : display.getShells()) {
            if (title.equals(shell.getText()) && !shell.isDisposed()) {
                return shell;
            }
        }
        return null;
    }

    /** The controls of a type under the parent, in the order they were made. */
    static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(controls((Composite) child, type));
            }
        }
        return found;
    }

    /** Clicks the button: a push button by its label, or toggles a check box. */
    static void click(Button button) {
        if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    static Button button(Composite parent, String label) {
        for (Button button : controls(parent, Button.class)) {
            if (label.equals(button.getText().replace("&", ""))) {
                return button;
            }
        }
        throw new AssertionError("No button " + label);
    }
}
