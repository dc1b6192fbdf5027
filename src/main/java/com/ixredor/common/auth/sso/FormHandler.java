/*
 * Finds the user field, the password field and the single submit button inside one HTML login
 * form, then lets a caller read or fill the credentials and submit the form. The constructor
 * classifies the form's inputs once. The getters, setters and hasMissingCredentials then work on
 * the two chosen inputs, and submit clicks the chosen button to return the next page. Failures are
 * AuthExceptions, thrown undeclared through Lombok's SneakyThrows. A static helper also writes an
 * XML listing of the pdf and doc files in a directory.
 */
package com.ixredor.common.auth.sso;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class FormHandler {
	private HtmlInput userInput, passwordInput;
	private HtmlSubmitInput submitInput;

	public FormHandler(HtmlForm form) {
		findInputs(form);
	}
	
	/**
	 * Exactly one submit button is required and at most one password input. With a password input,
	 * at most one text input becomes the user. Without one, zero or two text inputs are accepted
	 * and told apart by name. Example: inputs [text "login", password "pw", submit] give
	 * userInput=login and passwordInput=pw.
	 */
	@SneakyThrows
	private void findInputs(HtmlForm form) {
		userInput = null;
		passwordInput = null;
		submitInput = null;
		List<HtmlTextInput> textInputs = new ArrayList<HtmlTextInput>();
		List<HtmlPasswordInput> passwordInputs = new ArrayList<HtmlPasswordInput>();
		List<HtmlSubmitInput> submitInputs = new ArrayList<HtmlSubmitInput>();
		
		// ".//input" is a relative path, so it gathers only the inputs inside this form.
		// Hidden, checkbox and other types are ignored.
		for (Object input : form.getByXPath(".//input")) {
			HtmlInput current = (HtmlInput) input;
			if (current instanceof HtmlTextInput) { textInputs.add((HtmlTextInput)current); } else
			if (current instanceof HtmlPasswordInput) { passwordInputs.add((HtmlPasswordInput)current); } else
			if (current instanceof HtmlSubmitInput) { submitInputs.add((HtmlSubmitInput)current); };
		};

		if (submitInputs.size() == 0) { throw new AuthException("No submit button found for the form."); };
		if (submitInputs.size() > 1) { throw new AuthException("Too many submit buttons found for the form. Don't know which to use."); };
		submitInput = submitInputs.get(0);
		if (passwordInputs.size() > 1) { throw new AuthException("Too many password inputs found for the form. Don't know which to use."); };
		if (passwordInputs.size() == 1) { passwordInput = passwordInputs.get(0); };

		if (passwordInput == null) {
			if (textInputs.size() == 1) { throw new AuthException("Too few text inputs. Expected 2.");	};
			if (textInputs.size() > 2) { throw new AuthException("Too many text inputs found for the form. Don't know which to use for user."); };
			// no password field: tell the two text inputs apart by their name attributes
			for (int i=0; i<textInputs.size(); i++) {
				HtmlTextInput ti = textInputs.get(i);
				String name = ti.getNameAttribute();
				// The first name that mentions user or name (checked first), or password or pwd,
				// decides the pair, and the other text input takes the remaining role. For
				// example, "j_username" and "secret" make the first the user and the second the
				// password. If neither name matches, or there are no text inputs, both fields stay
				// null.
				if (name.matches("(?i).*user.*") || name.matches("(?i).*name.*")) {
					userInput = ti;
					passwordInput = textInputs.get(i==0 ? 1 : 0);
					return;
				} else
				if (name.matches("(?i).*password.*") || name.matches("(?i).*pwd.*")) {
					passwordInput = ti;
					userInput = textInputs.get(i==0 ? 1 : 0);
					return;
				};
			};
			return;
		};

		// With a password input present and no text input, userInput stays null, so later reads
		// and writes of the user throw AuthException.
		if (textInputs.size() > 1) { throw new AuthException("Too many text inputs found for the form. Don't know which to use for user."); };
		if (textInputs.size() == 1) { userInput = textInputs.get(0); return; };

	}
	
	/**
	 * If either input was not found, getInputValue throws AuthException rather than this method
	 * returning true.
	 */
	public final boolean hasMissingCredentials() {
		String user = getInputValue(userInput);
		String password = getInputValue(passwordInput);
		return (user==null || user.length()==0 || password==null || password.length()==0);
	}
	
	public final void setUser(String value) {
		setInputValue(userInput,value);
	}
	
	public final String getUser() {
		return getInputValue(userInput);
	}

	public final void setPassword(String value) {
		setInputValue(passwordInput,value);
	}
	
	public final String getPassword() {
		return getInputValue(passwordInput);
	}
	
	@SneakyThrows
	private static void setInputValue(HtmlInput input, String value) {
		if (input == null) { throw new AuthException("Can't set value on null input."); };
		if (input instanceof HtmlTextInput) {
			((HtmlTextInput)input).setText(value);
		} else
		if (input instanceof HtmlPasswordInput) {
			((HtmlPasswordInput)input).setText(value);
		} else {
			throw new AuthException(new StringBuilder("Can't set value on input.  Unexpected type: ").append(input.getTypeAttribute()).toString());
		};
	}
	
	@SneakyThrows
	private static String getInputValue(HtmlInput input) {
		if (input == null) { throw new AuthException("Can't get value on null input."); };
		String value;
		if (input instanceof HtmlTextInput) {
			value = ((HtmlTextInput)input).getText();
		} else
		if (input instanceof HtmlPasswordInput) {
			value = ((HtmlPasswordInput)input).getText();
		} else {
			throw new AuthException(new StringBuilder("Can't get value on input.  Unexpected type: ").append(input.getTypeAttribute()).toString());
		};
		return value;
	}

	@SneakyThrows
	public final Page submit() {
		try {
			return submitInput.click();
		} catch (IOException e) {
			throw new AuthException("Problem submitting form.",e);
		}
	}

	/**
	 * Leaves every input null, and findInputs is only called from the other constructor, so each
	 * value accessor on such an instance throws AuthException.
	 */
	public FormHandler() {};

	/**
	 * Rewrites list.xml in the directory named by args[0] with one deal entry per file whose last
	 * dot-separated part starts with pdf or doc, in any case. For example, "Deal.PDF" is listed,
	 * while "notes.txt", "README" and list.xml itself are skipped. A non-directory argument raises
	 * an Error.
	 */
	private static void writeFileListing(String...args) throws IOException {
		File f = new File(args[0]);
		if (!f.isDirectory()) { throw new Error(args[0] + " is not a directory"); };
		File listFile = new File(args[0] + File.separator + "list.xml");
		listFile.delete();
		PrintWriter listFileWriter = new PrintWriter(new FileWriter(listFile));
		listFileWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		listFileWriter.println("<xml>");
		for (File ff : f.listFiles()) {
			String[] parts = ff.getName().split("\\.");
			if (parts.length < 2) { continue; };
			String ext = parts[parts.length-1];
			if (!(ext.toLowerCase().startsWith("pdf") || ext.toLowerCase().startsWith("doc"))) { continue; };
			listFileWriter.println("\t<deal>");
			listFileWriter.println(xmlElement("filename", ff.getName()));
			listFileWriter.println(xmlElement("type",""));
			listFileWriter.println(xmlElement("dealname",""));
			listFileWriter.println(xmlElement("date",""));
			listFileWriter.println("\t</deal>");
		}
		listFileWriter.println("</xml>");
		listFileWriter.close();
	}

	private static String xmlElement(String tag, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("\t\t<").append(tag).append(">");
		// An empty value is replaced by the tag name, so xmlElement("type", "") yields
		// <type>type</type> indented by two tabs.
		sb.append(value.length()==0?tag:value);
		sb.append("</").append(tag).append(">");
		return sb.toString();
	}

}
