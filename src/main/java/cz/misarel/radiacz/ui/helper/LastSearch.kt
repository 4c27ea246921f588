/*
 * Same five-entry recent list as for radios, but for search entries, saved and loaded with
 * StoredData's last-search methods.
 */
package cz.misarel.radiacz.ui.helper

object LastSearch {
    private var listLastSearch = ArrayList<String>()

    val list: ArrayList<String> get() {
        return listLastSearch
    }

    fun addRadio(radioid: String,storedData: StoredData) {
        if (!listLastSearch.contains(radioid)) {
            listLastSearch.add(radioid)
            if (listLastSearch.size > 5) {
                listLastSearch.subList(0, listLastSearch.size - 5).clear()
            }
            // The list is handed over as a set, so the value passed carries no order; getLast
            // appends the stored entries in the set's iteration order.
            storedData.storeLastSearch(listLastSearch.toHashSet())
        }
    }

    fun getLast(storedData: StoredData){
        listLastSearch.addAll(storedData.getLastSearch())
    }

    fun isLast(): Boolean {
        if (listLastSearch.size>0)
            return true
        else
            return false
    }
}
