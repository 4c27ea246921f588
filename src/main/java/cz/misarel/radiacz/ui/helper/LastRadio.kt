/*
 * Keeps up to five recently played radio IDs, with no repeats and the oldest first, and saves them
 * through StoredData after each change.
 */
package cz.misarel.radiacz.ui.helper

object LastRadio {

    private var listFavorites= ArrayList<String>()

    val list: ArrayList<String> get() {
        return listFavorites
    }

    fun addRadio(radioid: String,storedData: StoredData){
        if (!listFavorites.contains(radioid)) {
            listFavorites.add(radioid)
            if (listFavorites.size > 5){
                // Drops the oldest entries from the front: with six IDs, subList(0, 1) removes the
                // first one.
                listFavorites.subList(0, listFavorites.size -5).clear()
            }
            storedData.storeLast(listFavorites.toHashSet())
        }
    }
    fun getLast(storedData: StoredData){
        listFavorites.addAll(storedData.getLast())
    }
    fun isLast():Boolean{
        if (listFavorites.size>0)
            return true
        else
            return false
    }
}
