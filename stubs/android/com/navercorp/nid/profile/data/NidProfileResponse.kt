// Stand-in for the Naver login SDK's profile answer (NidProfileResponse, NidProfile).
package com.navercorp.nid.profile.data

class NidProfileResponse(val profile: NidProfile?)

class NidProfile(val id: String, val name: String?, val email: String?)
