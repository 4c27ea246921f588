/*
 * Builds the home screen's four sections (Naposledy, Oblibena, Nejposlouchanejsi and PodleStylu)
 * from the shared RadioList data, choosing layouts, texts and placeholders by LogIn.isLogged(). A
 * private MutableLiveData works as a rebuild signal. onViewCreated and onResume set it, the
 * observer registered in onViewCreated reruns all four builders, and a radio click posts it again
 * before MainActivity is asked to show the player. The Oblibena builder also watches
 * Favorites.isUpdatedLiveData, so it can swap in a new favourites list without a full rebuild.
 */
package cz.misarel.radiacz.ui.domu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.MainActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import cz.misarel.radiacz.RadioList.RadioCategoryClass
import cz.misarel.radiacz.RadioList.RadiosListClass
import cz.misarel.radiacz.ui.helper.Favorites
import cz.misarel.radiacz.ui.helper.LastRadio
import cz.misarel.radiacz.ui.helper.LogIn

class HomeFragment : Fragment() {

    /**
     * Only the signal matters and the Boolean is never read. LiveData dispatches on every set,
     * even when the value is already true, so each assignment causes one rebuild.
     */
    private val _refresh = MutableLiveData<Boolean>()
    val refresh: LiveData<Boolean> = _refresh


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_home, container, false)

        val nejposlouchanejsiImg = view.findViewById<ImageView>(R.id.nejposlouchanejsi_img)

        nejposlouchanejsiImg.setOnClickListener {
            (activity as MainActivity?)?.showNejposlouchanejsi()
        }

        // These lateinit views are bound here, before onViewCreated can fire the first refresh,
        // because Naposledy reads them. Reading one before this point throws
        // UninitializedPropertyAccessException.
        imgCreateAccount  =view.findViewById(R.id.group_list_img)
        tvLastListen = view.findViewById(R.id.naposledy_text_id)
        textCreateAccount = view.findViewById(R.id.naposledy_action_id)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observer is tied to viewLifecycleOwner, so it stops with the view. It is only called
        // while the view is at least STARTED, so the set below takes effect once the fragment
        // starts.
        refresh.observe(viewLifecycleOwner, object: Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                Naposledy(view)
                Oblibena(view)
                Nejposlouchanejsi(view)
                PodleStylu(view)
            }
        })

        _refresh.value = true
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds on each return to the screen, so the sections reflect login, favourites and
        // last-played changes made elsewhere.
        _refresh.value = true
    }

    internal fun adapterOnClick(radio: RadiosListClass) {
        // postValue queues the rebuild as a later main-thread message, so it runs after
        // showFullBottomPlay below has returned rather than before it.
        _refresh.postValue(true)
        (activity as MainActivity?)?.showFullBottomPlay(radio)
    }

    private fun adapterCategoryOnClick(category: RadioCategoryClass) {
        (activity as MainActivity?)?.showGroupDetail(category.id)
    }

    private fun Nejposlouchanejsi(view: View) {
        val nejposlouchanejsiRecyclerView: RecyclerView = view.findViewById(R.id.radio_nejposlouchanejsi_recycler_view)
        // sortedByDescending is stable, so radios with equal listened values keep their RadioList
        // order. With fewer than five radios, take(5) returns all of them.
        val nejposlouchanejsiList = RadioList.radioList.sortedByDescending { it.listened }.take(5)
        if (LogIn.isLogged()) {
            // A span count of 1 makes the grid a single list. It is vertical when logged in and
            // horizontal otherwise, and each case has its own adapter class.
            nejposlouchanejsiRecyclerView.layoutManager = GridLayoutManager (view.context, 1, GridLayoutManager.VERTICAL, false)
            nejposlouchanejsiRecyclerView.adapter = HomeNejposlouchanejsiLoggedAdapter(nejposlouchanejsiList) {
                adapterOnClick(it)
            }
        } else {
            nejposlouchanejsiRecyclerView.layoutManager = GridLayoutManager (view.context, 1, GridLayoutManager.HORIZONTAL, false)
            nejposlouchanejsiRecyclerView.adapter = HomeNejposlouchanejsiAdapter(nejposlouchanejsiList) {
                adapterOnClick(it)
            }
        }

    }

    private fun PodleStylu(view: View) {
        val podleStyluRecyclerView: RecyclerView = view.findViewById(R.id.radio_podle_stylu_recycler_view)
        podleStyluRecyclerView.layoutManager = GridLayoutManager (view.context, 1, GridLayoutManager.HORIZONTAL, false)
        // Each category click passes only category.id on to MainActivity.
        podleStyluRecyclerView.adapter = HomePodleStyluFragmentAdapter(RadioList.categoryList) {
            adapterCategoryOnClick(it)
        }
    }

    private fun Oblibena(view: View) {

        val linLayFavoritesMain = view.findViewById<LinearLayout>(R.id.lin_lay_favorites_main)

        val imgVlnovkaLogged = view.findViewById<ImageView>(R.id.img_vlnovka_logged)
        val imgVlnovkaNoLogged = view.findViewById<ImageView>(R.id.img_vlnovka_no_logged)

        if (LogIn.isLogged()) {
            linLayFavoritesMain.visibility = View.VISIBLE
            val tvFavorites = view.findViewById<TextView>(R.id.tv_favorites)
            val favoritesText = view.findViewById<TextView>(R.id.favorites_text_id)
            val favoritesImg = view.findViewById<ImageView>(R.id.favorites_img)
            val favoritesRecyclerView = view.findViewById<RecyclerView>(R.id.favorites_recycler_view)

            // With favourites, the list is shown and the placeholder image and text are hidden.
            // With none, the reverse. The observer below depends on this visibility.
            if (Favorites.count > 0) {
                tvFavorites.text = getString(R.string.my_favorites)
                favoritesImg.visibility = View.GONE
                favoritesText.visibility = View.GONE
                favoritesRecyclerView.visibility = View.VISIBLE

                // Row order follows RadioList.radioList, not Favorites.list, and a repeated id
                // gives no extra row. For example, radio ids [3, 7, 9] with favourites ["9", "3"]
                // give rows 3 then 9. toInt() throws NumberFormatException on a non-numeric entry.
                val favoritesList = RadioList.radioList.filter { rlc -> Favorites.list.any { it.toInt() == rlc.id } }
                // LinearLayoutManager.HORIZONTAL is the same constant GridLayoutManager inherits,
                // so this matches the other horizontal rows.
                favoritesRecyclerView.layoutManager = GridLayoutManager(view.context, 1, LinearLayoutManager.HORIZONTAL, false)
                favoritesRecyclerView.adapter = HomeFavoritesAdapter(favoritesList) {
                    adapterOnClick(it)
                }
            } else {
                tvFavorites.text = getString(R.string.your_favorites)
                favoritesImg.visibility = View.VISIBLE
                favoritesText.visibility = View.VISIBLE
                favoritesRecyclerView.visibility = View.GONE
            }

            imgVlnovkaLogged.visibility = View.VISIBLE
            imgVlnovkaNoLogged.visibility = View.GONE

            // Every refresh while logged in registers this observer again, in place of the one
            // before. It replaces the adapter with a freshly filtered list, and is removed when the
            // view is destroyed.
            Favorites.isUpdatedLiveData.removeObservers(viewLifecycleOwner)
            Favorites.isUpdatedLiveData.observe(viewLifecycleOwner, object: Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    // A row built with no favourites is hidden: the first one added rebuilds home.
                    if (Favorites.count > 0 && favoritesRecyclerView.visibility != View.VISIBLE) return _refresh.postValue(true)
                    // Unlike the initial fill, toIntOrNull skips entries that are not numbers
                    // instead of throwing.
                    val favoritesList = RadioList.radioList.filter { rlc -> Favorites.list.any { it.toIntOrNull() == rlc.id } }
                    favoritesRecyclerView.adapter = HomeFavoritesAdapter(favoritesList) {
                        adapterOnClick(it)
                    }
                    // The adapter was just created with the new list, so this only asks the
                    // RecyclerView to redraw all rows.
                    favoritesRecyclerView.adapter!!.notifyDataSetChanged()
                }
            })
        } else {
            // When logged out, the whole favourites block is hidden and no Favorites observer is
            // registered on this pass.
            linLayFavoritesMain.visibility = View.GONE
            imgVlnovkaLogged.visibility = View.GONE
            imgVlnovkaNoLogged.visibility = View.VISIBLE

        }

    }

    /**
     * These three views are bound once per view in onCreateView and then reused by every Naposledy
     * call for text, visibility and click handling.
     */
    private lateinit var imgCreateAccount : ImageView
    private lateinit var textCreateAccount : TextView
    private lateinit var tvLastListen : TextView

    /**
     * There are three states: logged in with a last-played list, logged in without one, and logged
     * out. Each state sets the visibility of all four views, so any earlier state is fully
     * overwritten.
     */
    private fun Naposledy(view: View) {
        val naposledyRecyclerView = view.findViewById<RecyclerView>(R.id.naposledy_listen_recycler_view)
        if (LogIn.isLogged()) {
            if (LastRadio.isLast()) {
                imgCreateAccount.visibility = View.GONE
                textCreateAccount.visibility = View.GONE
                tvLastListen.visibility = View.GONE
                naposledyRecyclerView.visibility = View.VISIBLE

                // As with favourites, rows come out in RadioList order, not in the order stored in
                // LastRadio.list.
                val naposledyList = RadioList.radioList.filter { rlc -> LastRadio.list.any { it.toInt() == rlc.id } }
                naposledyRecyclerView.layoutManager = GridLayoutManager(view.context, 1, LinearLayoutManager.HORIZONTAL, false)
                naposledyRecyclerView.adapter = HomeNaposledyPoslouchanaAdapter(naposledyList) {
                    adapterOnClick(it)
                }
            } else {
                naposledyRecyclerView.visibility = View.GONE
                imgCreateAccount.visibility = View.VISIBLE
                textCreateAccount.visibility = View.VISIBLE
                tvLastListen.visibility = View.VISIBLE
                tvLastListen.text = getString(R.string.naposledy_text_log)
                textCreateAccount.text = getString(R.string.select_radio)
                imgCreateAccount.setImageResource(R.drawable.equalizer)

                // setOnClickListener replaces any earlier listener, so repeated refreshes do not
                // stack handlers.
                imgCreateAccount.setOnClickListener {
                    (activity as MainActivity?)?.showNejposlouchanejsi()
                }

                textCreateAccount.setOnClickListener {
                    (activity as MainActivity?)?.showNejposlouchanejsi()
                }

            }
        } else {
            naposledyRecyclerView.visibility = View.GONE
            // The same placeholder views serve both empty states. Only their texts and click
            // target differ: the logged-out state keeps whatever image the view already has and
            // sends clicks to the login screen.
            imgCreateAccount.visibility = View.VISIBLE
            textCreateAccount.visibility = View.VISIBLE
            tvLastListen.visibility = View.VISIBLE
            tvLastListen.text = getString(R.string.naposledy_text_no_log)
            textCreateAccount.text = getString(R.string.log_in_alter)

            imgCreateAccount.setOnClickListener {
                (activity as MainActivity?)?.showLogInActivity()
            }

            textCreateAccount.setOnClickListener {
                (activity as MainActivity?)?.showLogInActivity()
            }
        }
    }

}
