package com.ixredor.common.models;

/**
 * A checked exception with no state. ModelSolrDocAdderProvider treats it as the user declining
 * Model.confirm.
 */
public class ModelRunCanceledException extends Exception
{

}
