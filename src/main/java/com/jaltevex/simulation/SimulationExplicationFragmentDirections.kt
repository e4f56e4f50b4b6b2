/*
 * Provides the argument-free navigation action from the simulation explanation screen to the
 * simulation game screen.
 */
package com.jaltevex.simulation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jaltevex.R

class SimulationExplicationFragmentDirections private constructor() {
  companion object {
    fun actionSimulationExplicationFragmentToSimulationGameFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_simulationExplicationFragment_to_simulationGameFragment)
  }
}
