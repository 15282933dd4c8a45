package com.drarolin.lbi.tabs.events_tab

/**
 * One exhibition picture: a drawable resource id and its title.
 */
class EventModel(val image: Int, val title: String)
