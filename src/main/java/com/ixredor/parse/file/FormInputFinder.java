/*
 * Collects the text and submit inputs of one named form on an HtmlUnit page and finds them by a
 * case-insensitive name suffix. collectInputs must run first; until then both lists are empty and
 * both find methods return null.
 */
package com.ixredor.parse.file;

import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormInputFinder {

	private static final Logger LOG = LoggerFactory.getLogger(FormInputFinder.class);
	
	private HtmlPage page;
	private String formName;
	
	private ArrayList<HtmlTextInput> textInputs;
	private ArrayList<HtmlSubmitInput> submitInputs;
	
	public FormInputFinder(HtmlPage page, String formName) {
		this.page = page;
		this.formName = formName;
		textInputs = new ArrayList<HtmlTextInput>();
		submitInputs = new ArrayList<HtmlSubmitInput>();
	}
	
	/**
	 * Each call appends again, so a second call lists every input twice; the finders still return
	 * the first match.
	 */
	public final FormInputFinder collectInputs(){
		
		// If the page has no form with this name, nothing is collected and the finders return
		// null.
		HtmlForm form = page.getFormByName(formName);
		
		if(form != null){
			
			List<HtmlElement> elements = form.getElementsByTagName("input");
			
			for(HtmlElement element : elements)
			{
				HtmlInput input = (HtmlInput) element;
				// Lowercasing lets "TEXT" or "Submit" match; inputs of any other type are skipped.
				String type = input.getTypeAttribute().toLowerCase();
				
				if(type.equals("text")){
					textInputs.add((HtmlTextInput) input);
				} else if(type.equals("submit")){
					submitInputs.add((HtmlSubmitInput) input);
				}
			}
		}
		
		return this;
	}
	
	public final HtmlTextInput findTextInput(String name){
		HtmlTextInput input = null;
		for(HtmlTextInput i : textInputs){
			if(nameMatches(i.getNameAttribute(), name)){
				input = i;
				LOG.debug("Found input text field: " + input.asXml());
				break;
			}
		}
		return input;
	}
	
	public final HtmlSubmitInput findSubmitInput(String name, String value){
		HtmlSubmitInput input = null;
		for(HtmlSubmitInput i : submitInputs){
			if(nameMatches(i.getNameAttribute(), name)
					&& i.getValueAttribute().equalsIgnoreCase(value)){
				input = i;
				LOG.debug("Found submit input: " + input.asXml());
				break;
			}
		}
		return input;
	}
	
	/**
	 * A suffix test, so "ctl00$main$tbAnswer" matches "tbAnswer", and so does any longer name that
	 * ends the same way.
	 */
	private static boolean nameMatches(String name, String test){
		return name.toLowerCase().endsWith(test.toLowerCase()); 
	}
	
}
