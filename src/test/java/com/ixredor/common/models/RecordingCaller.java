/*
 * Plays the user for models under test. broadcast fills two parallel lists of alert types and
 * payloads, which payloadOf reads back. Confirmation, yes-or-no and alert calls add their prompt
 * to prompts in call order, and confirmations are answered from the flag fixed at construction.
 * Requests for typed settings or file names throw UnsupportedOperationException, and the server
 * connection calls do nothing.
 */
package com.ixredor.common.models;

import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerLister;

import java.util.ArrayList;
import java.util.List;

/**
 * A model caller of the tests that stands for a user: it records the alerts broadcast to it and the
 * prompts it is shown, and answers confirmations with yes or no.
 */
public class RecordingCaller extends ModelCallerSearchAdapter implements IDialogSupportProvider {

    /**
     * Kept in step with payloads by broadcast, which adds to both, so index i of one matches index
     * i of the other; adding to just one from outside breaks payloadOf.
     */
    public final List<AlertType> alerts = new ArrayList<AlertType>();
    public final List<Object> payloads = new ArrayList<Object>();
    /**
     * Every prompt shown through requestConfirmation, requestYesOrNo or alert, in the order asked.
     */
    public final List<String> prompts = new ArrayList<String>();
    /**
     * Returned as is by getCommandHistory, so changes made through that list show here too.
     */
    private final ArrayList<String> history = new ArrayList<String>();
    private final boolean confirms;

    /**
     * @param confirms the answer to each confirmation: true to go on, false to cancel
     */
    public RecordingCaller(boolean confirms) {
        this.confirms = confirms;
    }

    /** @return the payload of the first broadcast of the alert, or null */
    public Object payloadOf(AlertType alert) {
        // indexOf matches by equals and finds the first broadcast, so a repeated alert gives its
        // earliest payload.
        int i = alerts.indexOf(alert);
        return i < 0 ? null : payloads.get(i);
    }

    @Override
    public void broadcast(AlertType alertType, Object data) {
        alerts.add(alertType);
        payloads.add(data);
    }

    @Override
    public void broadcast(AlertType alertType, Object data, boolean blocking) {
        // The blocking flag makes no difference: the call is recorded like any other.
        broadcast(alertType, data);
    }

    @Override
    public ArrayList<String> getCommandHistory() {
        return history;
    }

    @Override
    public ServerLister getEditableServerProvider() {
        return new ServerLister();
    }

    @Override
    public void addCommandToHistory(String command) {
        history.add(command);
    }

    @Override
    public AuthEntry getCredsProvider() {
        return null;
    }

    @Override
    public void requestConfirmation(String prompt) {
        // The prompt is recorded before the cancel, so a declining caller still shows what it was
        // asked; the ModelRunCanceledException goes on to the model's caller.
        prompts.add(prompt);
        if (!confirms) {
            throw new ModelRunCanceledException();
        }
    }

    @Override
    public boolean requestYesOrNo(String prompt) {
        prompts.add(prompt);
        // Answers with the flag and never throws, unlike requestConfirmation.
        return confirms;
    }

    @Override
    public void alert(String prompt) {
        prompts.add(prompt);
    }

    @Override
    public int requestIntSetting(String prompt) {
        // A model that asks for a value or a file name fails the test at once, with the prompt as
        // the message.
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public int requestIntSetting(String prompt, int limit, int defaultValue) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public int requestDateSetting(String prompt, int year, int month) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public int requestDateSetting(String prompt) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public String requestSetting(String prompt) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public String requestSetting(String prompt, String defaultValue) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public double requestDoubleSetting(String prompt) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public double requestDoubleSetting(String prompt, double limit, double defaultValue) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public boolean requestBooleanSetting(String prompt) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public String requestFileName(String prompt, String directory, int filterIndex, String[] filterExt, String filename,
        String[] filterNames) {
        throw new UnsupportedOperationException(prompt);
    }

    @Override
    public String requestFileName(String[] args) {
        // There is no prompt here, so the exception carries no message.
        throw new UnsupportedOperationException();
    }

    /**
     * Connecting and disconnecting do nothing here.
     */
    @Override
    public void connectToServer() {
    }

    @Override
    public void connectToServer(ManagedSolrServer server, boolean confirm) {
    }

    @Override
    public void disconnectFromServers(ArrayList<ManagedSolrServer> servers, boolean confirm) {
    }
}
