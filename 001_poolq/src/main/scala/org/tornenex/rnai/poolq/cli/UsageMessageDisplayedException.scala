package org.tornenex.rnai.poolq.cli

/**
 * The usage text, and any error, have already been printed; the program exits with exitStatus.
 */
class UsageMessageDisplayedException(val exitStatus: Int) extends RuntimeException
