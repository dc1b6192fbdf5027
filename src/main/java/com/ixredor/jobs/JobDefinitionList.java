/*
 * A named list of JobDefinition entries; it adds nothing to ArrayList.
 */
package com.ixredor.jobs;

import java.util.ArrayList;

public final class JobDefinitionList extends ArrayList<JobDefinition>
{

}
