package com.zenbebex.dsi.utilities;

/**
 * Base of the classes that name a driver's connection setting keys.
 */
public class DSIPropertyKey
{
}
