/*
 * Holds the parsed radios and categories in two shared lists that DownloadData clears and refills.
 * getRadioList returns either every radio or only those whose cat_id equals groupid.
 */
package cz.misarel.radiacz

object RadioList {
    data class RadiosListClass (
        val id: Int?,
            val name: String?,
        val logo: String?,
        val detail: String?,
        val cat_id: Int?,
        var listened: Int?
        )

    data class RadioCategoryClass (
        val title: String?,
        val url_pict: String?,
        val id: Int?
        )

        val radioList = ArrayList<RadiosListClass>()

        val categoryList = ArrayList<RadioCategoryClass>()

        fun clearAll() {
            categoryList.clear()
            radioList.clear()
        }

        fun addCategory(title: String?, url_pict: String?, id: Int?) {
            categoryList.add(RadioCategoryClass(title, url_pict, id))
        }

        fun addRadio(radio: HashMap<String, String>?) {
            // A missing key gives null, but a non-numeric string throws NumberFormatException back
            // to the parser.
            val id = radio?.get("id")?.toInt()
            val name = radio?.get("name")
            val logo = radio?.get("logo_png")
            val detail = radio?.get("detail")
            val cat_id = radio?.get("category_id")?.toInt()
            val listened = radio?.get("listened")?.toInt()
            radioList.add(RadiosListClass(id, name, logo, detail, cat_id, listened))

        }

        private var groupid = 0

        /**
         * Java callers see this as getFilteredRadioList.
         */
        @JvmName("getFilteredRadioList")
        fun getRadioList(): List<RadiosListClass> {

                if (groupid == 0)
                    // Returns the backing list itself, so a later clearAll also empties what the
                    // caller holds.
                    return radioList
                else {
                    val tempList = ArrayList<RadiosListClass>()
                    for (item in radioList) {
                        if ((item.cat_id != null)
                            && (item.cat_id == groupid)
                        ) tempList.add(item)
                    }
                    // Resetting to 0 makes a nonzero filter apply to a single call only; the next
                    // call returns all radios.
                    groupid = 0
                    return tempList
                }
            }
}
