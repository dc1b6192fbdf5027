/*
 * Runs the job's configured model in-process through a ModelRunner, with arguments built from the
 * job parameters, then logs the result at debug level. The runner is kept in a volatile field
 * while the model runs, so stop() called from another thread can pass the request on to it.
 */
package com.ixredor.ingest.jobs.runner;

import com.ixredor.common.models.Result;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.FileProcessor;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.jobs.JobException;
import com.ixredor.jobs.ValueException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelJob extends FileProcessor
{

  private static final Logger logger = LoggerFactory.getLogger(ModelJob.class);
  /**
   * Set only while runModel executes and cleared when it returns normally; if runModel throws, the
   * field keeps the runner.
   */
  private volatile ModelRunner modelRunner = null;

  public ModelJob()
  {

  }

  @Override
  public final StreamHandler saveProcessedFiles()
  {
    return null;
  }


  @Override
  protected final boolean processFiles() throws JobException
  {
    Result result = null;
    logger.info("Running model: " + job.getMonitor().getName());

    try
    {
      modelRunner = new ModelRunner(job);
      result = modelRunner.runModel(null, job.getMonitor().buildArgs(job.getParameters(), false));
      modelRunner = null;
    }
    catch (ProcessingException | ValueException e)
    {
      // Both a runner failure and an argument-building failure are wrapped in one JobException
      // that names the model.
      throw new JobException("Problem running model: " + job.getMonitor().getName(), e);
    }

    if (logger.isDebugEnabled())
    {
      if (result != null)
      {
        logger.debug("result:");
        String resultString = "";

        if (result.getSet() != null)
        {
          resultString = result.getSet().toString(50);
        }

        logger.debug("\n" + resultString);
      }
      else
        logger.debug("no result");
    }

    // Returns true whenever the model ran without throwing, including when it produced no result.
    return true;
  }
  
  
 
  @Override
  public void stop()
  {
    if (modelRunner != null)
    {
      modelRunner.stop();
    }
  }

}
