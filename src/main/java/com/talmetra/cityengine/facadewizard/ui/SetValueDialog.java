/*
 * A small dialog that asks for a single positive float. It shows a label and a text field
 * prefilled with the default; each edit is parsed, and the OK button is enabled only for values
 * above zero. The caller reads the result with getValue after the dialog closes.
 */
package com.talmetra.cityengine.facadewizard.ui;

import org.corebounce.ui.Managed;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base dialog for all parameter input dialogs of the tiles
 */
public class SetValueDialog extends TrayDialog {

    private String titleText;

    private String labelText;

    /**
     * Holds the default until a valid edit arrives, then the last positive value typed; invalid
     * text leaves it unchanged.
     */
    private float value;

    public SetValueDialog(Shell parentShell, String title, String labelText, float defaultValue) {
        super(parentShell);
        this.titleText = title;
        this.labelText = labelText;
        this.value = defaultValue;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        getShell().setText(titleText);

        parent.setLayout(new GridLayout(2, false));

        Label label = new Label(parent, SWT.LEFT);
        label.setText(labelText);

        final Managed<Text> text = new Managed<>(new Text(parent, SWT.SINGLE | SWT.BORDER));

        text.get().setTextLimit(20);
        text.get().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.get().setText(String.valueOf(value));
        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                // only positive numbers enable the OK button
                try {
                    float result = Float.parseFloat(text.get().getText());
                    // Zero, negative numbers and unparsable text all reach the catch and disable
                    // OK. For example, "-2", "0" and "abc" cannot be confirmed, while "2.5" sets
                    // value to 2.5.
                    if (result <= 0.0f)
                        throw new Exception();
                    value = result;
                    SetValueDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);
                } catch (Throwable t) {
                    SetValueDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(false);
                }

            }

        });

        // The label and field are added directly to the parent before the default area is created.
        return super.createDialogArea(parent);
    }

}
