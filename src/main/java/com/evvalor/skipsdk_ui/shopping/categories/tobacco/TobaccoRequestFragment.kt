/*
 * Shows a picker of five tobacco tiles and a horizontal category header. Tapping a tile stores its
 * TobaccoType on the activity-scoped TobaccoRequestViewModel and then navigates to the tobacco
 * request details screen. The header is given the shared categories and shopping view models, and
 * this fragment acts as its listener. Picking any root category other than tobacco from the header
 * navigates to that category. In onViewCreated, the views are looked up and stored in fields
 * before the button and header setup runs, because both setup methods read those fields.
 */
package com.evvalor.skipsdk_ui.shopping.categories.tobacco

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.shopping.categories.header.CategoriesHorizontalHeaderAdapter
import com.evvalor.skipsdk_ui.shopping.categories.header.CategoriesHorizontalListHeaderView
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories.CategoriesViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.categories.TobaccoRequestViewModel
import model.PLUObjectGroupSkip
import model.TobaccoType
import java.util.Locale

class TobaccoRequestFragment : Fragment(),
    CategoriesHorizontalHeaderAdapter.CategoryListListener {

    // View Model
    private val tobaccoRequestViewModel:TobaccoRequestViewModel by activityViewModels()
    private val categoryViewModel: CategoriesViewModel by activityViewModels()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    // Views
    private var cigarettesLayout:ConstraintLayout? = null
    private var vapeLayout:ConstraintLayout? = null
    private var accessoriesLayout:ConstraintLayout? = null
    private var smokelessLayout:ConstraintLayout? = null
    private var cigarsLayout:ConstraintLayout? = null
    private var categoriesHorizontalListHeaderView: CategoriesHorizontalListHeaderView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tobacoo_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cigarettesLayout = view.findViewById<ConstraintLayout>(R.id.cigarettesLayout)
        val vapeLayout = view.findViewById<ConstraintLayout>(R.id.vapeLayout)
        val accessoriesLayout = view.findViewById<ConstraintLayout>(R.id.accessoriesLayout)
        val smokelessLayout = view.findViewById<ConstraintLayout>(R.id.smokelessLayout)
        val cigarsLayout = view.findViewById<ConstraintLayout>(R.id.cigarsLayout)
        val categoriesHorizontalListHeaderView = view.findViewById<CategoriesHorizontalListHeaderView>(R.id.categoriesHorizontalHeader)
        this.cigarettesLayout = cigarettesLayout
        this.vapeLayout = vapeLayout
        this.accessoriesLayout = accessoriesLayout
        this.smokelessLayout = smokelessLayout
        this.cigarsLayout = cigarsLayout
        this.categoriesHorizontalListHeaderView = categoriesHorizontalListHeaderView
        // Must follow the field assignments above; if it ran earlier, every null check would fail
        // and no tile would get a click listener.
        this.initializeButtons()
        this.initializeHorizontalCategories()
    }

    private fun initializeButtons(){
        if (this.cigarettesLayout != null) {
            this.cigarettesLayout!!.setOnClickListener {
                // The type is stored before navigating, so the selection is already in the shared
                // view model when the details screen starts.
                this.tobaccoRequestViewModel.selectTobaccoType(TobaccoType.CIGARETTES)
                showTobaccoRequestDetails()
            }
        }
        if (this.vapeLayout != null) {
            this.vapeLayout!!.setOnClickListener {
                this.tobaccoRequestViewModel.selectTobaccoType(TobaccoType.VAPE)
                showTobaccoRequestDetails()
            }
        }
        if (this.accessoriesLayout != null) {
            this.accessoriesLayout!!.setOnClickListener {
                this.tobaccoRequestViewModel.selectTobaccoType(TobaccoType.ACCESSORIES)
                showTobaccoRequestDetails()
            }
        }
        if (this.smokelessLayout != null) {
            this.smokelessLayout!!.setOnClickListener {
                this.tobaccoRequestViewModel.selectTobaccoType(TobaccoType.SMOKELESS)
                showTobaccoRequestDetails()
            }
        }
        if (this.cigarsLayout != null) {
            this.cigarsLayout!!.setOnClickListener {
                this.tobaccoRequestViewModel.selectTobaccoType(TobaccoType.CIGARS)
                showTobaccoRequestDetails()
            }
        }
    }

    private fun showTobaccoRequestDetails() {
        this.navigateSafe(TobaccoRequestFragmentDirections.showTobaccoRequestDetailsScreen())
}

    /**
     * Safe calls let the screen still work without a header view in the layout; the header reports
     * taps back through rootCategorySelected.
     */
    private fun initializeHorizontalCategories() {
        this.categoriesHorizontalListHeaderView?.setViewModel(this.categoryViewModel)
        this.categoriesHorizontalListHeaderView?.setListener(this)
        this.categoriesHorizontalListHeaderView?.setShoppingViewModel(this.shoppingViewModel)
    }

    /**
     * Matching is a case-insensitive substring test: if the tobacco string resource were
     * "Tobacco", a topLevelType of "TOBACCO PRODUCTS" lowercases to contain "tobacco" and nothing
     * happens, while "Produce" navigates. Locale.ROOT keeps the lowercasing independent of the
     * device language. A null topLevelType throws at the !! operator.
     */
    override fun rootCategorySelected(category: PLUObjectGroupSkip){
        // Already on the tobacco screen, so only navigate for other root categories
        if (!category.topLevelType!!.lowercase(Locale.ROOT)
                .contains(this.getString(R.string.skip_mco_tobacco).lowercase(Locale.ROOT))) {
            // The chosen category travels as the Safe Args argument of the generated direction.
            val direction = TobaccoRequestFragmentDirections.showNewRootCategory(category)
            this.navigateSafe(direction)
        }
    }

}
