package org.tornenex.rnai.poolq.cli

/**
 * The error and the usage text have already been printed.
 */
class UsageMessageDisplayedException extends RuntimeException
