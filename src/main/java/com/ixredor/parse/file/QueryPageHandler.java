/*
 * Works through a two-step form before saving what the site returns: the first page gets the job's
 * user in its email field, and the page that comes back gets the job's password as its answer.
 * Each step looks up inputs in the form named by FORM_NAME, throws a ProcessingException at the
 * first missing piece, and replaces the page with the one returned by the click. ParserFactory
 * later picks a reader for the saved file by its detected type.
 */
package com.ixredor.parse.file;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.ixredor.export.StreamHandler;
import com.ixredor.http.job.DownloadJob;
import com.ixredor.ingest.ProcessingException;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

/** Download job that submits the job's user as email address and its
 *  password as security question answer before saving the download.
 */
public final class QueryPageHandler extends DownloadJob {

	private static final String FORM_NAME = "aspnetForm";
	private File outputFile = null;
	private ParserFactory parserFactory;

	/**
	 * This job is passed as the AbstractJobRunner that the factory hands to the readers it builds.
	 */
	public QueryPageHandler() {
		parserFactory = new ParserFactory(this);
	}
	
	@Override
	public final StreamHandler saveProcessedFiles() {
		return parserFactory.createParser(outputFile);
	}
	
	@Override
	protected final File saveDownload(Page htmlPage) {
		// The order is fixed: the answer field is looked for on the page returned by the email
		// step, not on the first page.
		htmlPage = submitEmail(htmlPage);
		htmlPage = submitSecurityAnswer(htmlPage);
		// The file is kept so saveProcessedFiles can pick a parser for it. If saveProcessedFiles
		// runs before this, it gets null.
		outputFile = super.saveDownload(htmlPage);
		return outputFile;
	}

	/**
	 * SneakyThrows lets the checked ProcessingException leave a method that declares no throws
	 * clause.
	 */
	@SneakyThrows
	private Page submitEmail(Page htmlPage) {
		if (htmlPage instanceof HtmlPage) {

			HtmlPage page = (HtmlPage) htmlPage;

			// Inputs are collected again from this page, because each step works on a different
			// page.
			FormInputFinder finder = new FormInputFinder(page, FORM_NAME)
					.collectInputs();

			final String fieldName = "tbEmailAddress";

			HtmlTextInput input = finder.findTextInput(fieldName);

			if (input != null) {

				final String buttonName = "btnQueryEmail";
				final String buttonValue = "Submit";

				// The button must also carry the value "Submit", compared ignoring case.
				HtmlSubmitInput submit = finder.findSubmitInput(buttonName,
						buttonValue);

				if (submit != null) {

					if (getJob().hasUsername()) {

						input.setValueAttribute(getJob().getUsername());

						try {
							// The click returns the page the site answers with, and that page
							// becomes this method's result.
							htmlPage = submit.click();
						} catch (IOException e) {
							throw new ProcessingException(
									"Problem submitting form.", e);
						}

						if (htmlPage == null) {
							throw new ProcessingException(
									"Problem submitting email address.");
						}

					} else {
						throw new ProcessingException(
								"Job is missing user, which is the email address used to log in with.");
					}

				} else {
					throw new ProcessingException("Couldn't find submit button.");
				}
			} else {
				throw new ProcessingException(
						"Couldn't find email input text field.");
			}
		} else {
			throw new ProcessingException(
					"Unexpected page format. Expected html.");
		}
		return htmlPage;
	}

	@SneakyThrows
	private Page submitSecurityAnswer(Page htmlPage) {
		if (htmlPage instanceof HtmlPage) {

			HtmlPage page = (HtmlPage) htmlPage;

			// As in the email step, every missing piece throws, so a page is returned only after a
			// successful click.
			FormInputFinder finder = new FormInputFinder(page, FORM_NAME)
					.collectInputs();

			final String fieldName = "tbAnswer";

			HtmlTextInput input = finder.findTextInput(fieldName);

			if (input != null) {

				final String buttonName = "btnAnswerSecret";
				final String buttonValue = "Verify";

				HtmlSubmitInput submit = finder.findSubmitInput(buttonName,
						buttonValue);

				if (submit != null) {

					if (job.hasPassword()) {

						input.setValueAttribute(job.getPassword());

						try {
							htmlPage = submit.click();
						} catch (IOException e) {
							throw new ProcessingException(
									"Problem submitting form.", e);
						}

						if (htmlPage == null) {
							throw new ProcessingException(
									"Problem submitting security question answer.");
						}

					} else {
						throw new ProcessingException(
								"Job is missing password, which is used as the security question answer.");
					}

				} else {
					throw new ProcessingException("Couldn't find verify button.");
				}
			} else {
				throw new ProcessingException(
						"Couldn't find answer input text field.");
			}
		} else {
			throw new ProcessingException(
					"Unexpected page format. Expected html.");
		}
		return htmlPage;
	}
}
