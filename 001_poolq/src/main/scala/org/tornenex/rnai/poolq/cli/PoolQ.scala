/*
 * Parses the command line, prints a summary of the chosen options, then runs the count; usage and
 * known errors end the process with an exit status instead of a stack trace.
 */
package org.tornenex.rnai.poolq.cli

import com.beust.jcommander.ParameterException
import org.tornenex.rnai.poolq.api.PoolQException
import org.tornenex.rnai.poolq.impl.PoolQImpl

object PoolQ {
  def main(args: Array[String]): Unit = {
    try {
      val poolQArgs = CommandLineParser.parse(args)
      println(OptionsSummary.summarize(poolQArgs))
      new PoolQImpl().runPoolQ(poolQArgs)
    } catch {
      case e: UsageMessageDisplayedException => sys.exit(e.exitStatus)
      case e @ (_: PoolQException | _: ParameterException) =>
        println(e.getMessage)
        sys.exit(1)
    }
  }
}
