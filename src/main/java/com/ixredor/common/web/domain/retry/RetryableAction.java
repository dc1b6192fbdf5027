package com.ixredor.common.web.domain.retry;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to be attempted, then retried if it fails.
 * <p>
 * Provides a convenience to perform an action then try again if it fails.
 * </p>
 */
public abstract class RetryableAction {
    /**
     * Logs retried actions.
     */
    private final static Logger LOGGER=
        LoggerFactory.getLogger(RetryableAction.class);

    /**
     * How actions should be retried if a failure happens while performing
     * an action.
     */
    private RetryPolicy policy;

    /**
     * Initialize with the policy as to how many times to retry and when.
     *
     * @param policy
     *            how to retry when something goes south
     */
    public RetryableAction(final RetryPolicy policy) {
        if (policy == null) {
            // Create a policy that actually does nothing at all.
            this.policy=new RetryPolicy();
        } else {
            this.policy=policy;
        }
    }

    /**
     * Executes an action, optionally retrying based on the {@link RetryPolicy}.
     * Extending objects use this method to perform desired actions. For
     * example, an object wanting to upload a file to a server may extend
     * {@link RetryableAction} and place its upload-file operation inside this
     * method.
     *
     * @throws RetryException
     *             some action being retried could not be successfully
     *             executed
     */
    protected abstract void perform() throws RetryException;

    /**
     * Called with the failure of an attempt before the action is tried
     * again.
     *
     * @param error
     *            an instance of a {@link RetryException} representing a
     *            failure of a {@link #perform()} method call
     */
    protected void onRetryFailure(final RetryException error) {

    }

    /**
     * Returns the {@link RetryPolicy} this action applies for retries.
     *
     * @return the {@link RetryPolicy}
     */
    public final RetryPolicy getPolicy() {
        return policy;
    }

    /**
     * Returns a {@link Object} representing the object processed as a result
     * of {@link #perform()}.
     *
     * @return a generic {@link Object} for now.
     */
    public Object getResult() {
        return null;
    }

    /**
     * Perform an action but try again if a failure occurs, based on the
     * provided retry {@link RetryPolicy}. If the number of retries is
     * exhausted without the action being executed successfully, a
     * {@link RetryException} is thrown with a final message. An immediate
     * call to this method with no retries will result in at most one attempt
     * to {@link #perform()}.
     *
     * @throws RetryException
     *             if some action could not be completed successfully
     */
    @SneakyThrows
    public final RetryableAction execute() {
        int maxRetries=0;
        long retryWaitMillis=0;

        if (policy != null) {
            maxRetries=policy.getRetries();
            retryWaitMillis=policy.getDelay();
        }

        boolean successful=false;

        int retries=0;

        while (!successful) {
            try {
                perform();

                successful=true;
            } catch (RetryException exception) {
                // Special case: if no retries set on the policy,
                // then this error should be reported to the
                // retrying application.
                if (!(maxRetries > 0)) {
                    throw new RetryException(exception
                        .getMessage(),exception);
                }

                if (retries < maxRetries) {

                    LOGGER
                        .info("Retrying action: "
                            + exception.getMessage());

                    try {
                        Thread.sleep(retryWaitMillis);
                    } catch (InterruptedException wakeupException) {
                        Thread.currentThread().interrupt();
                        throw new RetryException(
                            exception.getMessage(),exception);
                    } catch (Exception wakeupException) {
                        // ignored
                    }

                    onRetryFailure(exception);
                } else {
                    throw new RetryException(
                        exception.getMessage()
                            + " (after " + policy.getRetries()
                            + " retries)",
                        exception);
                }

                retries++;
            }
        }

        return this;
    }
}
