/*
 * RecyclerView adapter with one row per saved vehicle, plus a final row for adding a vehicle, all
 * using one row layout. Taps go to the listener: a vehicle row reports its vehicle, and the last
 * row asks to add a new one. The add row is the position where getOrNull finds no vehicle.
 */
package com.evvalor.skipsdk_ui.orderAhead.beginOrder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import model.OrderAheadVehicle

/**
 * The saved vehicles, then an "Add new vehicle" row.
 */
class OrderAheadVehicleOptionsAdapter(
    private val listener: OrderAheadVehicleSelectionListener
) : RecyclerView.Adapter<OrderAheadVehicleOptionsAdapter.VehicleViewHolder>() {

    interface OrderAheadVehicleSelectionListener {
        fun vehicleSelected(vehicle: OrderAheadVehicle)
        fun addNewVehicleSelected()
    }

    class VehicleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vehicleTitleText: TextView = view.findViewById(R.id.vehicleTitleText)!!
        val vehicleMakeModelText: TextView = view.findViewById(R.id.vehicleMakeModelText)!!
    }

    /**
     * Starts empty, so only the add row shows until vehicles are set.
     */
    private var vehicles: List<OrderAheadVehicle> = listOf()

    /**
     * Only replaces the list; this method makes no notify call on the adapter.
     */
    fun setVehicles(vehicles: List<OrderAheadVehicle>) {
        this.vehicles = vehicles
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder =
        VehicleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.object_order_ahead_vehicle_row, parent, false))

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        // Null only at the position one past the last vehicle. For example, with 2 vehicles,
        // position 2 is the add row.
        val vehicle = vehicles.getOrNull(position)
        if (vehicle == null) {
            holder.vehicleTitleText.setText(R.string.skip_mco_add_new_vehicle)
            // Visibility is set in both branches because a reused holder may have shown the other
            // kind of row.
            holder.vehicleMakeModelText.visibility = View.GONE
            holder.itemView.setOnClickListener { listener.addNewVehicleSelected() }
        } else {
            // The title is the colour then the type, each enum name passed through
            // capitalizeWords.
            holder.vehicleTitleText.text = "${vehicle.color.name.capitalizeWords()} ${vehicle.type.name.capitalizeWords()}"
            holder.vehicleMakeModelText.text = vehicle.makeAndModel
            holder.vehicleMakeModelText.visibility = View.VISIBLE
            holder.itemView.setOnClickListener { listener.vehicleSelected(vehicle) }
        }
    }

    /**
     * One more than the vehicle count, so 0 vehicles gives 1 row, the add row alone.
     */
    override fun getItemCount(): Int = vehicles.size + 1
}
