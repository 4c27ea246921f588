package cz.misarel.radiacz.ui.radio

import cz.misarel.radiacz.ui.domu.HomeNejposlouchanejsiLoggedAdapter

/**
 * The station lists show each radio as HomeNejposlouchanejsiLoggedAdapter does (logo, name and the
 * now-playing mark), with the same (list, onClick) arguments.
 */
typealias RadioAdapter = HomeNejposlouchanejsiLoggedAdapter
