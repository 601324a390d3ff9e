/*
 * Declares one Apollo object-type descriptor for each GraphQL object type, each built once when
 * its class's companion loads. The classes carry no fields of their own; only the companion's type
 * value is of use, and the name string passed to the builder identifies the type.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Query {
  companion object {
    /**
     * Query and Mutation are the GraphQL root operation types; the other descriptors name object
     * types that results are made of.
     */
    val type: ObjectType = ObjectType.Builder(name = "Query").build()
  }
}

class Mutation {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "Mutation").build()
  }
}

class AdResponse {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "AdResponse").build()
  }
}

class Size {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "Size").build()
  }
}

class PopupOptions {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "PopupOptions").build()
  }
}

class RemoteConfig {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "RemoteConfig").build()
  }
}

class InvokeResult {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "InvokeResult").build()
  }
}

class CampaignCreativeItemProfile {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "CampaignCreativeItemProfile").build()
  }
}

class CampaignCreativeItemTextItem {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "CampaignCreativeItemTextItem").build()
  }
}
