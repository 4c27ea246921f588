/*
 * Tracks login state in memory. parseLoginRequest reads a login response, sets the logged-in flag
 * and access token, and hands the favourites string to Favorites.addFavorites. isLogged and
 * getAccessToken read those values back, and logOut only clears the flag.
 */
package cz.misarel.radiacz.ui.helper

import androidx.lifecycle.MutableLiveData

import org.json.JSONObject

object LogIn {

    data class AdvInfo(
        var isEnabled: Boolean = false,
        var advId: String = ""
    )    // data class END
    val advInfo  = AdvInfo()

    private var is_logged = false

    private var personalizedReklama = false
    val persReklam: Boolean get() {
        return personalizedReklama
    }
    fun personReklam(state:Boolean){
        personalizedReklama = state
    }
    var logOutLiveData =  MutableLiveData<Boolean>()

    var personalizedReklamaLiveData =  MutableLiveData<Boolean>()

    private var access_token = ""

    fun getAccessToken():String{
        return access_token
    }

    fun logOut(){
        is_logged = false
    }

    fun  isLogged(): Boolean {
        return is_logged
    }

    fun parseLoginRequest(response: String):Boolean{

        val jsonObject = JSONObject(response)
        // Returns true whenever both keys exist, even if success is false; access_token is then
        // read with getString, which throws if that key is absent.
        if(jsonObject.has("success") && jsonObject.has("favourites")){
            is_logged = jsonObject.getBoolean("success") == true

            access_token = jsonObject.getString("access_token")
            Favorites.addFavorites(jsonObject.getString("favourites"))

            return true
        }else
            is_logged = false
            return false
    }
}
