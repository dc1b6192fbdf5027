package com.ixredor.common.models;

/**
 * An unchecked exception with no state: a model run was cancelled. ModelSolrDocAdderProvider treats it as the user declining
 * Model.confirm.
 */
public class ModelRunCanceledException extends RuntimeException
{

}
