/*
 * Shows a modal dialog with a message label, a one-line text box and OK and Cancel buttons, and
 * returns the typed text to the caller. The constructor builds every widget, taking the title and
 * button labels from the localized resource bundle. openPrompt then opens the shell and pumps
 * display events itself until the shell is disposed, so the call blocks. OK stores the field's
 * text before disposing; Cancel or closing the window leaves the answer null.
 */
package kgs.sdk;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PromptWindow extends Shell {
	/**
	 * getBundle picks the locale-specific variant, such as Resources_ja under a Japanese default
	 * locale, and otherwise falls back to Resources.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	private Text text;
	private String answerText;

	public PromptWindow(Shell parent, String msg) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		setText(rc.getString("prompt_text_title"));
		setSize(437, 155);

		setLayout(new GridLayout(1, false));

		// Empty label takes up a row of the one-column grid as vertical spacing.
		new Label(this, SWT.NONE);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gd_composite = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_composite.widthHint = 420;
		composite.setLayoutData(gd_composite);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText(msg);
		lblNewLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		new Label(this, SWT.NONE);

		Composite composite_1 = new Composite(this, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_composite_1.widthHint = 420;
		composite_1.setLayoutData(gd_composite_1);
		// With no layout, the two buttons keep the absolute positions given by setBounds.
		composite_1.setLayout(null);

		Button btnOk = new Button(composite_1, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Read before dispose, which destroys the text widget.
				answerText = text.getText();
				e.doit = false;
				dispose();
			}
		});
		btnOk.setBounds(76, 0, 81, 28);
		btnOk.setText(rc.getString("button_ok"));
		// Pressing Enter selects OK.
		setDefaultButton(btnOk);

		Button btnCancel = new Button(composite_1, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				e.doit = false;
				answerText = null;
				dispose();
			}
		});
		btnCancel.setBounds(260, 0, 81, 28);
		btnCancel.setText(rc.getString("button_cancel"));
	}

	/**
	 * SWT throws when a widget class such as Shell is subclassed unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public String openPrompt(){
		// Reset so that a window closed from its title bar returns null.
		answerText= null;
		Display display = Display.getDefault();
		super.open();
		layout();
		while (!isDisposed()) {
			if(display.readAndDispatch() == false){
				display.sleep();
			}
		}
		return answerText;
	}
}
