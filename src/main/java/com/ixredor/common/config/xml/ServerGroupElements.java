package com.ixredor.common.config.xml;

import java.util.ArrayList;

/**
 * The purpose of this class is to represent an ArrayList
 * of ServerGroupElement objects.
 *
 */
public final class ServerGroupElements extends ArrayList<ServerGroupElement> {}
