package org.tornenex.rnai.poolq

/**
 * The build fills in the module's name and version.
 */
object BuildInfo {
  val name: String = "${project.artifactId}"
  val version: String = "${project.version}"
}
