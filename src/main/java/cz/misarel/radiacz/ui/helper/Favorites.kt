/*
 * Holds the signed-in user's favourite station IDs in memory and reports changes through LiveData.
 * The list is first filled from a login response by addFavorites. updateFavorites then sends a
 * toggle request, and on success renewFavorites fetches the full list. parseFavorites swaps that
 * list in, posts an update and re-checks the toggled ID, which toggledFavoriteId carries from the
 * toggle call to that later check.
 */
package cz.misarel.radiacz.ui.helper

import android.content.Context

import androidx.lifecycle.MutableLiveData

import org.json.JSONArray

object Favorites {

    var listFavorites= mutableListOf<String>()

    private val isInFavorites = MutableLiveData<Boolean>()
    val isInFavoritesLiveData: MutableLiveData<Boolean> get() {
        return this.isInFavorites
    }

    private val updatedFavorites = MutableLiveData<Boolean>()
    val isUpdatedLiveData: MutableLiveData<Boolean> get() {
        return this.updatedFavorites
    }

    /**
     * Returns the live list object; addFavorites assigns a new list, so a reference taken before
     * that call will not see the change.
     */
    val list: MutableList<String> get() {
        return listFavorites
    }

    private var toggledFavoriteId = "0"

    /**
     * Expects a bracketed, comma-separated array string: "[\"12\",\"34\"]" loses its quotes, then
     * its brackets, giving ["12","34"]; input shorter than two characters makes substring throw.
     */
    fun addFavorites(string: String){
        var unquoted = DataPrepare.RemoveQuotationCharacters(string)

        // strip the surrounding brackets before splitting
        var unbracketed = unquoted.substring(1, unquoted.length-1)
        // An empty array "[]" yields a single empty string, which count reports as zero.
        listFavorites =  unbracketed.split(",").toMutableList()
    }

    val count: Int get() {
        if ((listFavorites.size>0)&&(listFavorites[0].length!=0))
        return listFavorites.size
      else
        return 0
    }

    fun isInFavorites(id:String){
        if (listFavorites.contains(id))
            // postValue lets this run off the main thread; observers receive the value later, on
            // the main thread.
            isInFavorites.postValue(true)
        else
            isInFavorites.postValue(false)
    }
    fun updateFavorites(id: String,context: Context) {

        var json = RadiaJSON()

        var params = HashMap<String, String>()
        params["radio_identity"] = id

        toggledFavoriteId =id

        json.requestPOSTWithBearer(
            context,
            "https://stations.example/api/favourites/toggle.json",
            params,
            { renewFavorites(context, id) },
            { error() })

    }

    fun renewFavorites(context: Context,id: String){
        var results_params = HashMap<String, String>()

        var json = RadiaJSON()

        json.requestGetArrayWithBearer(context, "https://stations.example/api/favourites/all.json",
            results_params,
            {
                    response -> parseFavorites(response)
                                  },
            { error() })
    }

    private fun parseFavorites(response: String){
        val jsonArray = JSONArray(response)

        // Cleared in place, so a list reference obtained earlier keeps seeing the new contents.
        listFavorites.clear()

        for (x in 0 until jsonArray.length()){
            listFavorites.add(jsonArray.getString(x))
        }

        updatedFavorites.postValue(true)
        isInFavorites(toggledFavoriteId)
    }

    private fun error() {
    }

    private fun success(response: String) {
    }
}
