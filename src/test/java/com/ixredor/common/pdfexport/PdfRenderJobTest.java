/*
 * Runs the PDF rendering job in the background and checks, through a recording broadcaster, that
 * it sends exactly one NEW_RENDERING alert. The alert's payload must be a PDF file whose text
 * contains the string given to the job. The recorder stands in for the event broadcaster: its two
 * shorter broadcast forms both feed the three-argument one, and adding or removing listeners does
 * nothing.
 */
package com.ixredor.common.pdfexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.broadcast.BroadcastListener;
import com.ixredor.common.broadcast.EventBroadcaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class PdfRenderJobTest {

    /** Records what is broadcast. */
    static class Recorder implements EventBroadcaster {
        /**
         * Both lists are appended together under the object's lock, so index i of each list
         * belongs to the same broadcast.
         */
        final List<AlertType> alerts = new ArrayList<AlertType>();
        final List<Object> payloads = new ArrayList<Object>();

        @Override
        public synchronized void broadcast(AlertType alert, Object payload, boolean async) {
            alerts.add(alert);
            payloads.add(payload);
        }

        @Override
        public void broadcast(AlertType alert, Object payload) {
            broadcast(alert, payload, true);
        }

        @Override
        public void broadcast(AlertType alert) {
            broadcast(alert, null, true);
        }

        @Override
        public void addListener(BroadcastListener listener) {
        }

        @Override
        public void removeListener(BroadcastListener listener) {
        }
    }

    @Test
    void theBackgroundJobRendersThePdfAndReportsItAsANewRendering() throws Exception {
        Recorder recorder = new Recorder();
        PdfRenderJob job = new PdfRenderJob(recorder, "rendered in the background");
        // join blocks until the job has finished, so the recorder holds everything the job
        // broadcast before the assertions read it.
        job.schedule();
        job.join();

        assertEquals(List.of(EventBroadcaster.AlertType.NEW_RENDERING), recorder.alerts);
        // The payload is taken to be the rendered file; PDFBox loads it, and the extracted text
        // must contain the string passed to the job.
        File pdf = (File) recorder.payloads.get(0);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(document).contains("rendered in the background"));
        }
        // The test deletes the file itself once it has been read.
        pdf.delete();
    }
}
